/*
 * Holds a code and a message set separately and serializes them as one JSON object, so code 0 and
 * content "x" give {"code":0,"content":"x"}; a JSONException yields "{}".
 */
package com.galvotor.island.ohanacn.jpush;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The outcome of a one-tap login as Lua receives it: {"code":..,"content":".."}.
 */
public class JLoginResult {
    private int code;
    private String content;

    public void setCode(int code) {
        this.code = code;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String serialize() {
        try {
            return new JSONObject().put("code", code).put("content", content).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
