package feature

import config.RemoteConfig

/** Whether a feature is on, from the shipped settings ("features"); off when not listed. */
object FeatureFlags {
    fun isEnabled(name: String): Boolean = (RemoteConfig.getConfigMap()["features"] as? Map<*, *>)?.get(name) == true
}
