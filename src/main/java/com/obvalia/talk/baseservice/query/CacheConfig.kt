/*
 * Settings read by HttpTaskRetryStrategy with caching off by default; when repetitionCallback is
 * false, a remote response equal to the cached one is not delivered a second time.
 */
package com.obvalia.talk.baseservice.query

data class CacheConfig(
        /**
         * 缓存网络请求结果
         */
        val openCache: Boolean = false,

        /**
         * 缓存时间
         */
        val cacheTime: Long = -1,

        /**
         * 无装饰RequestKey
         *
         * Key 需要包含所有参数的信息
         */
        val undressedCacheKey: String? = null,

        /**
         * 重复回调 ：
         * 1 : 本地缓存数据回调 -> 远端请求返回回调
         * 2 : 远端请求返回回调
         */
        val repetitionCallback: Boolean = false)
