/*
 * Keeps a small list of saved accounts in AppKeyValueStore. An index under "account_phone_numbers"
 * holds semicolon-terminated "channel:accountId:savedMillis" records, newest first, and each
 * account's value is stored separately under the key "channel:accountId". Every getInstance call
 * builds a new object whose constructor loads the index into an ordered id list plus id-to-channel
 * and id-to-value maps. Those maps reflect storage only as of construction. addAccount and
 * removeAccount update both storage and that one instance. Channels and ids must not contain ':'
 * or ';', since records are split on those characters.
 */
package com.obvalia.baselogic.utils;

import android.text.TextUtils;

import com.obvalia.utils.TimeUtil;
import com.obvalia.utils.storage.AppKeyValueStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 账号保存工具
 */
public class AccountSavingUtil {

    /**
     * Ids in display order: loadAccounts fills it in index order, and addAccount inserts new ids
     * at position 0.
     */
    private ArrayList<String> accountIds;
    /**
     * Raw maps keyed by account id: this one holds channel strings and accountValues holds the
     * saved values.
     */
    private final Map channelByAccount = new HashMap();
    private final Map accountValues = new HashMap();

    private AccountSavingUtil() {
        this.accountIds = new ArrayList<>();
        loadAccounts();
    }

    /**
     * 删除账号保存的值
     * @param channel 渠道
     * @param accountId 账号
     */
    private void removeAccountValue(String channel, String accountId) {
        AppKeyValueStore.remove(channel + ":" + accountId);
    }

    /**
     * 删除账号渠道对
     * @param channel 渠道
     * @param accountId 账号
     */
    private void removeAccountRecord(String channel, String accountId) {
        // The trailing ':' keeps the prefix for id "12" from matching a record for id "123" on the
        // same channel.
        String prefix = channel + ":" + accountId + ":";
        String records = AppKeyValueStore.getString("account_phone_numbers", "");
        if (!TextUtils.isEmpty(records)) {
            String[] parts = records.split(";");
            StringBuilder builder = new StringBuilder();
            String[] items = parts;
            int count = parts.length;

            for (int index = 0; index < count; ++index) {
                String item = items[index];
                // Empty pieces left by the trailing ';' or by doubled separators are dropped, so
                // the rewritten index is compacted, and every kept record is re-terminated with
                // ';'.
                if (!TextUtils.isEmpty(item) && !item.startsWith(prefix)) {
                    builder.append(item);
                    builder.append(";");
                }
            }

            AppKeyValueStore.putString("account_phone_numbers", builder.toString());
        }

    }

    /**
     * 读取保存的值
     * @param channel 渠道
     * @param accountId 账号
     * @return 保存的值
     */
    private String readAccountValue(String channel, String accountId) {
        return AppKeyValueStore.getString(channel + ":" + accountId, "");
    }

    public static AccountSavingUtil getInstance(){
        return new AccountSavingUtil();
    }

    /**
     * 读取所有账号
     */
    private void loadAccounts() {
        if (this.accountIds == null) {
            this.accountIds = new ArrayList<>();
        }

        String records = AppKeyValueStore.getString("account_phone_numbers", "");
        if (!TextUtils.isEmpty(records)) {
            String[] parts = records.split(";");
            String[] items = parts;
            int count = parts.length;

            for (int index = 0; index < count; ++index) {
                String item = items[index];
                if (!TextUtils.isEmpty(item)) {
                    String[] fields = item.split(":");
                    // Records that do not split into exactly three fields are skipped here but
                    // stay in the index.
                    if (fields.length == 3) {
                        String channel = fields[0];
                        String accountId = fields[1];
                        // A third field that is not a decimal long makes Long.parseLong throw
                        // NumberFormatException out of the constructor.
                        long savedTime = Long.parseLong(fields[2]);
                        // When TimeUtil.daysBetween reports more than 6 days, the stored value is
                        // deleted and the account is not loaded. The record itself is left in the
                        // index.
                        if (TimeUtil.daysBetween(System.currentTimeMillis(), savedTime) > 6) {
                            removeAccountValue(channel, accountId);
                        } else if (!TextUtils.isEmpty(channel) && !TextUtils.isEmpty(accountId) && !this.accountIds.contains(accountId)) {
                            this.accountValues.put(accountId, this.readAccountValue(channel, accountId));
                            this.accountIds.add(accountId);
                            this.channelByAccount.put(accountId, channel);
                        }
                    }
                }
            }
        }

    }

    /**
     * 添加账号渠道对
     * @param channel 渠道
     * @param accountId 账号
     */
    private void appendAccountRecord(String channel, String accountId) {
        String record = channel + ":" + accountId + ":" + System.currentTimeMillis() + ";";
        // Prepending keeps the newest record first, which is the order loadAccounts uses to pick
        // an id's latest channel.
        record = record + AppKeyValueStore.getString("account_phone_numbers", "");
        AppKeyValueStore.putString("account_phone_numbers", record);
    }

    /**
     * 保存值
     * @param channel 渠道
     * @param accountId 账号
     * @param value 值
     */
    private void saveAccountValue(String channel, String accountId, String value) {
        AppKeyValueStore.putString(channel + ":" + accountId, value);
    }

    public String getChannel(String accountId) {
        return (String) this.channelByAccount.get(accountId);
    }

    public String getAccountValue(String accountId) {
        return (String) this.accountValues.get(accountId);
    }

    public ArrayList<String> getAccountIds(){
        // Returns the live list rather than a copy, so a caller's changes alter this instance's
        // state.
        return this.accountIds;
    }

    public void removeAccount(String accountId) {
        if (!TextUtils.isEmpty(accountId)) {
            String channel = (String) this.channelByAccount.get(accountId);
            // Ids with no channel in this instance's map are ignored, even if records for them
            // exist in storage.
            if (!TextUtils.isEmpty(channel)) {
                this.accountIds.remove(accountId);
                this.channelByAccount.remove(accountId);
                this.accountValues.remove(accountId);
                this.removeAccountRecord(channel, accountId);
                this.removeAccountValue(channel, accountId);
                // Records for the same id under other channels are removed as well.
                String[] parts = AppKeyValueStore.getString("account_phone_numbers", "").split(";");
                for (String item : parts) {
                    String[] fields = item.split(":");
                    if (fields.length == 3 && accountId.equals(fields[1])) {
                        this.removeAccountRecord(fields[0], accountId);
                        this.removeAccountValue(fields[0], accountId);
                    }
                }
            }
        }
    }

    public void addAccount(String channel, String accountId, String value) {
        if (!TextUtils.isEmpty(channel) && !TextUtils.isEmpty(accountId) && !TextUtils.isEmpty(value)) {
            // Removing any existing record for this pair and then prepending a new one refreshes
            // its timestamp and moves it to the front of the index. Example: index
            // "a:1:t0;b:2:t1;" becomes "a:1:now;b:2:t1;" after addAccount("a", "1", v).
            this.removeAccountRecord(channel, accountId);
            this.appendAccountRecord(channel, accountId);
            this.saveAccountValue(channel, accountId, value);
            if (!this.accountIds.contains(accountId)) {
                // An id already in the list keeps its in-memory position, even though its stored
                // record moves to the front.
                this.accountIds.add(0, accountId);
            }

            this.channelByAccount.put(accountId, channel);
            this.accountValues.put(accountId, value);
        }

    }
}
