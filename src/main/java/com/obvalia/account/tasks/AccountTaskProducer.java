package com.obvalia.account.tasks;

import com.obvalia.account.AccountTask;

/**
 * Makes the account's task runner; AccountTaskImp stays package-private.
 */
public class AccountTaskProducer {
    public static AccountTask create() {
        return new AccountTaskImp();
    }
}
