package start;

import com.obvalia.utils.storage.AppKeyValueStore;

import org.json.JSONArray;

/**
 * Points the app's server-address setting at the API stand-in: the host list that DispatchCenter keeps from its
 * last dispatch (key "scheduler"), which wins over the hosts the code names when the network layer starts.
 */
final class ServerSetting {
    private ServerSetting() {
    }

    static void pointAt(String host) {
        AppKeyValueStore.putString("scheduler", new JSONArray().put(host).toString(), true);
    }
}
