// Stands in for the Cocos2d-x Lua bridge: there is no Lua state, so each call to a Lua
// function is logged under the tag "Cocos2dxLuaJavaBridge" as "<function id> <value>".
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {
    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        Log.i("Cocos2dxLuaJavaBridge", luaFunctionId + " " + value);
        return 0;
    }
}
