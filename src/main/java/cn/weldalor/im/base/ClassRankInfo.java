/*
 * Holds one rank entry read from JSON; missing keys give zeros, and a null object leaves every
 * field unchanged.
 */
package cn.weldalor.im.base;

import java.io.Serializable;

import org.json.JSONObject;

public class ClassRankInfo implements Serializable {

    private long bussId;
    private long score;
    private int number;

    public void parseJson(JSONObject jsonObject) {
        if (jsonObject != null) {
            bussId = jsonObject.optLong("bussid");
            score = jsonObject.optLong("score");
            number= jsonObject.optInt("number");
        }
    }
}
