/*
 * Starts the app through Tinker's application wrapper, which is given the delegate class and the
 * loader to use.
 */
package cn.obvalia.talk_customer;

import com.tencent.tinker.loader.app.TinkerApplication;

public class Application extends TinkerApplication {
    public Application() {
        super(15, "cn.obvalia.talk_customer.ApplicationLike",
                "com.tencent.tinker.loader.TinkerLoader", false);
    }

}
