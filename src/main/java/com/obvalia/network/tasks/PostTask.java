/*
 * Sends the body as a POST to url through the engine, passing an optional map alongside it, and
 * keeps the engine's result in the inherited result field.
 */
package com.obvalia.network.tasks;

import com.obvalia.network.HttpEngine;
import com.obvalia.network.HttpTask;

import java.util.LinkedHashMap;

import org.json.JSONObject;

public class PostTask extends HttpTask {
   LinkedHashMap extraParams;

   @Override
   protected void performRequest() {
      this.result = this.engine.post(this.url, this.body, this.extraParams);
   }

   public PostTask(String url, HttpEngine engine, JSONObject params, Listener listener) {
      this(url, engine, params, (LinkedHashMap)null, listener, 0);
   }

   public PostTask(String url, HttpEngine engine, JSONObject params, LinkedHashMap headers, Listener listener, int threadPoolSize) {
      super(url, engine, params, listener);
      // A null map leaves extraParams null; the shorter constructor passes null here, together
      // with a pool size of 0.
      if(headers != null) {
         this.extraParams = headers;
      }

      this.threadPoolSize = threadPoolSize;
   }
}
