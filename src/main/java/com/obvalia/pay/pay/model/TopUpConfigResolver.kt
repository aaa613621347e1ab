/*
 * Builds the top-up option list from five fixed defaults, overwriting them in order with entries
 * parsed from the JSON infos array, so the result always has five items. The JSON overload
 * collects inputs and then delegates to the list overload, which does the replacement.
 */
package com.obvalia.pay.pay.model

import org.json.JSONObject

object TopUpConfigResolver {
    /**
     * This caps both parsing and replacement. It must not exceed the number of defaults, or
     * replacement indices would go out of range.
     */
    private const val ITEM_LIMIT = 5

    @JvmStatic
    fun createDefaultConfigs(): ArrayList<TopUpConfig> {
        return ArrayList<TopUpConfig>().also { result ->
            result.add(TopUpConfig(2000, 0))
            result.add(TopUpConfig(5000, 0))
            result.add(TopUpConfig(10000, 0))
            result.add(TopUpConfig(20000, 0))
            result.add(TopUpConfig(50000, 0))
        }
    }

    @JvmStatic
    fun resolve(data: JSONObject?): ArrayList<TopUpConfig> {
        val jsonObjects = data?.optJSONArray("infos")
        val inputs = ArrayList<TopUpConfigInput>()

        if (jsonObjects != null) {
            for (index in 0 until jsonObjects.length()) {
                // Non-object entries are skipped and do not count toward the limit; missing amount
                // or reward keys read as 0.
                val jsonObject = jsonObjects.optJSONObject(index) ?: continue
                inputs.add(
                    TopUpConfigInput(
                        amountInCents = jsonObject.optInt("amount"),
                        rewardInCents = jsonObject.optInt("reward")
                    )
                )
                // Never read more than five UI items.
                if (inputs.size == ITEM_LIMIT) {
                    break
                }
            }
        }

        return resolve(inputs)
    }

    internal fun resolve(inputs: List<TopUpConfigInput>?): ArrayList<TopUpConfig> {
        // Example: two inputs replace indices 0 and 1 and leave the 10000, 20000 and 50000
        // defaults in place. Null or empty input returns the defaults unchanged.
        val result = createDefaultConfigs()
        (inputs ?: emptyList())
            .filterNotNull()
            .take(ITEM_LIMIT)
            .forEachIndexed { index, input ->
                result[index] = TopUpConfig(
                    amount = input.amountInCents,
                    reward = input.rewardInCents
                )
            }

        return result
    }
}
