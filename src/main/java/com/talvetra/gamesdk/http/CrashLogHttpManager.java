package com.talvetra.gamesdk.http;

import android.content.Context;

import com.talvetra.gamesdk.crash.MomoCrashReport;
import com.talvetra.gamesdk.log.Log4Android;
import com.talvetra.gamesdk.utils.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends the crash reports that MomoCrashReport saved, one request each, and deletes each one
 * once the API has taken it. A report that fails stays for the next upload.
 */
public class CrashLogHttpManager extends BaseAPI {

	private Log4Android log = new Log4Android(CrashLogHttpManager.class.getSimpleName());

	public void uploadCrashLog(final Context context) {
		new BaseTask(context) {
			@Override
			protected Object executeTask(Object... params) throws Exception {
				int sent = 0;
				for (File file : MomoCrashReport.getInstance().getCrashFiles(context)) {
					try {
						Map<String, String> map = new HashMap<String, String>();
						map.put("content", FileUtils.readStr(file));
						doPostWithToken(GAMEAPIURL + "/2/log/crash", map);
						file.delete();
						sent++;
					} catch (Exception e) {
						log.e(e);
					}
				}
				return sent;
			}

			@Override
			protected void onTaskSuccess(Object result) {
				log.i("crash reports sent: " + result);
			}
		}.execute();
	}
}
