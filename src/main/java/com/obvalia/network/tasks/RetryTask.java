/*
 * Posts the body to url through engine.postWithRetry, repeating the whole call up to
 * initialRetries more times with a fixed delay between attempts. When auto retry is on, the
 * constructor registers a NetworkMonitor callback. That callback re-executes the task once the
 * retries have run out and the device reports a connection again. A successful post clears the
 * remaining retries and unregisters the callback. Settings come only through Builder, whose
 * defaults are 3 extra attempts, a maxRetries of 15 handed to the engine, and a 3 second delay.
 */
package com.obvalia.network.tasks;

import com.obvalia.network.HttpEngine;
import com.obvalia.network.HttpTask;
import com.obvalia.network.NetworkMonitor;

import java.util.LinkedHashMap;

import org.json.JSONObject;

public class RetryTask extends HttpTask {
   private boolean autoRetryOnNetwork = true;
   private int initialRetries = 0;
   private NetworkMonitor.OnNetworkChange networkListener;
   /**
    * Read and written by the network callback as well as by retryRequest, like retryAllowed.
    */
   private volatile int remainingRetries = 0;
   private int retryDelaySeconds = 0;
   private volatile boolean retryAllowed = true;
   private int maxRetries = 15;

   private RetryTask(Builder builder) {
      super(builder.url, builder.engine, builder.params, builder.listener);
      this.maxRetries = builder.maxRetries;
      this.initialRetries = builder.initialRetries;
      this.autoRetryOnNetwork = builder.autoRetry;
      this.retryDelaySeconds = builder.retryDelay;
      this.remainingRetries = this.initialRetries;
      // The builder's headers map is stored in the inherited params field, which retryRequest
      // passes to postWithRetry.
      this.params = builder.headers;
      if(this.autoRetryOnNetwork) {
         this.networkListener = new NetworkMonitor.OnNetworkChange() {

            @Override // com.obvalia.network.NetworkMonitor.OnNetworkChange
            public void onNetworkChange(boolean isConnected, int networkType, int signalStrength) {
               // once the retries are used up, start over when the network comes back
               if (isConnected && autoRetryOnNetwork && !retryAllowed) {
                  remainingRetries = initialRetries;
                  RetryTask.this.execute();
               }
            }
         };
         NetworkMonitor.register(this.networkListener);
      }

   }

   private void retryRequest() {
      // Each call is one outer attempt, and each is itself given maxRetries. With the default 3
      // initial retries, a failing post is sent 4 times, 3 seconds apart. A null result ends the
      // attempt without touching the retry state.
      HttpEngine.Result result = engine.postWithRetry(this.url, this.body, this.maxRetries, this.params);
      this.result = result;
      if(result != null) {
         if(!this.result.isOk()) {
            if(this.remainingRetries > 0) {
               --this.remainingRetries;
               if(this.retryDelaySeconds != 0) {
                  try {
                     // An interrupted sleep keeps the interrupt flag and stops the retries.
                     Thread.sleep((long)(this.retryDelaySeconds * 1000));
                  } catch (InterruptedException e) {
                     Thread.currentThread().interrupt();
                     return;
                  } catch (Exception e) {
                  }
               }

               this.retryRequest();
            }

            // This runs in every frame as the recursion unwinds. After a success remainingRetries
            // is also 0 here, so retryAllowed turns false. The cleared autoRetryOnNetwork and the
            // unregistered callback keep that from causing a re-run.
            if(this.remainingRetries == 0) {
               this.retryAllowed = false;
            }
         } else {
            this.remainingRetries = 0;
            this.autoRetryOnNetwork = false;
            if(this.networkListener != null) {
                NetworkMonitor.unregister(networkListener);
            }
         }
      }

   }

   @Override
   protected void performRequest() {
      this.retryRequest();
   }

   public static class Builder {
      private boolean autoRetry = true;
      private HttpEngine engine;
      private HttpTask.Listener listener = null;
      private JSONObject params;
      private LinkedHashMap headers = null;
      private int initialRetries = 3;
      private int maxRetries = 15;
      private int retryDelay = 3;
      private String url;

      public RetryTask build() {
         return new RetryTask(this);
      }

      public Builder setEngine(HttpEngine engine) {
         this.engine = engine;
         return this;
      }

      public Builder setHeaders(LinkedHashMap headers) {
         this.headers = headers;
         return this;
      }

      public Builder setRetryDelay(int delay) {
         this.retryDelay = delay;
         return this;
      }

      public Builder setParams(JSONObject params) {
         this.params = params;
         return this;
      }

      public Builder setListener(HttpTask.Listener l) {
         this.listener = l;
         return this;
      }

      public Builder setInitialRetries(int retries) {
         this.initialRetries = retries;
         return this;
      }

      public Builder setMaxRetries(int retries) {
         this.maxRetries = retries;
         return this;
      }

      public Builder setUrl(String url) {
         this.url = url;
         return this;
      }
   }
}
