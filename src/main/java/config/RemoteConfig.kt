/*
 * Loads a JSON map from the classpath resource /remote_config.json and caches it, serving it
 * through several equivalent getters. CacheConfigManager reads its banner_config entry from the
 * same map.
 */
package config

import com.google.gson.Gson

/** The app's settings, read from the settings file it ships (remote_config.json). */
object RemoteConfig {
    @Volatile
    private var config: Map<String, Any?>? = null

    /**
     * The resource is read only while the cache is still null; later calls return the stored map.
     */
    fun getConfigMap(): Map<String, Any?> = config ?: fetchRemoteConfig()

    fun getConfig() = getConfigMap()

    fun getConfigs() = getConfigMap()

    fun getAll() = getConfigMap()

    fun getSettings() = getConfigMap()

    @Suppress("UNCHECKED_CAST")
    fun fetchRemoteConfig(): Map<String, Any?> {
        val loaded = javaClass.getResourceAsStream("/remote_config.json")?.reader()?.use {
            Gson().fromJson(it, Map::class.java) as Map<String, Any?>
        }.orEmpty()
        config = loaded
        return loaded
    }
}

/** Banner settings by name ("newuser_banner"). */
object CacheConfigManager {
    /**
     * Falls back to an empty map when banner_config is absent or is not a JSON object.
     */
    val bannerConfig: Map<*, *> get() = RemoteConfig.getConfigMap()["banner_config"] as? Map<*, *> ?: emptyMap<String, Any?>()
}
