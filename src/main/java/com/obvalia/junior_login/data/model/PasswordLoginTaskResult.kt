/*
 * Holds a mutable, nullable JSON object as a password-login task's result data.
 */
package com.obvalia.junior_login.data.model

import org.json.JSONObject

data class PasswordLoginTaskResult(var data: JSONObject?)
