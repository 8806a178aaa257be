package com.talvetra.gamesdk.http;

import com.talvetra.gamesdk.api.MDKAuthentication;
import com.talvetra.gamesdk.api.MDKMomo;
import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.bean.MDKPersional;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.log.Log4Android;
import com.talvetra.gamesdk.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Where the API lives, and a re-check of the current token when the game comes to the front.
 */
public class RefereeService extends BaseAPI {

	public static final int TOKEN_INVALID = 30403;

	private static final RefereeService instance = new RefereeService();

	private Log4Android log = new Log4Android(RefereeService.class.getSimpleName());

	private RefereeService() {
	}

	public static RefereeService getInstance() {
		return instance;
	}

	/** Points GAMEAPIURL at the system property "mdk.api.host" when it is set. */
	public void initApiHosts() {
		String host = System.getProperty("mdk.api.host");
		if (!StringUtils.isNullOrEmpty(host)) {
			GAMEAPIURL = host.trim();
		}
	}

	/**
	 * Verifies the current token off the UI thread. When the API answers 30403 (the token is no
	 * longer valid), the auth is cleared and the game's login listener gets doFailure with 30403.
	 * Any other failure is only logged. Does nothing when no token is held.
	 */
	public void checkReflush() {
		if (!MDKAuthentication.defaultAuthentication().isAuthorized()) {
			return;
		}
		new BaseTask(SDKKit.defaultkit().getContext()) {
			@Override
			protected Object executeTask(Object... params) throws Exception {
				Map<String, String> map = new HashMap<String, String>();
				map.put("type", "reflush");
				return doPostWithToken(GAMEAPIURL + "/2/auth/verify", map);
			}

			@Override
			protected void onTaskError(Exception e) {
				super.onTaskError(e);
				if (e instanceof MDKException && ((MDKException) e).getErrorCode() == TOKEN_INVALID) {
					log.i("token invalid, auth cleared");
					MDKAuthentication.defaultAuthentication().clearAuth();
					HttpCallBack<MDKPersional> listener = MDKMomo.defaultMDKMomo().getLoginListener();
					if (listener != null) {
						listener.doFailure(e, TOKEN_INVALID);
					}
				}
			}
		}.execute();
	}
}
