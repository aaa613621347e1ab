package com.obvalia.log.model;

import org.json.JSONException;
import org.json.JSONObject;

/** Where a log record comes from: the module (screen), its business domain and free-form custom text. */
public class IndexParam {
    private String module;
    private String bizdomain;
    private String custom;

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getBizdomain() {
        return bizdomain;
    }

    public void setBizdomain(String bizdomain) {
        this.bizdomain = bizdomain;
    }

    public String getCustom() {
        return custom;
    }

    public void setCustom(String custom) {
        this.custom = custom;
    }

    /** Only the fields that are set. */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        if (module != null) {
            json.put("module", module);
        }
        if (bizdomain != null) {
            json.put("bizdomain", bizdomain);
        }
        if (custom != null) {
            json.put("custom", custom);
        }
        return json;
    }
}
