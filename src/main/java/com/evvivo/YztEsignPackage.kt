/*
 * Gives React Native one new YztEsignModule for the context it is asked with, and no view
 * managers. The module test reaches its module through createNativeModules(...).get(0).
 */
package com.evvivo

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/**
 * Registers YztEsignModule with React Native.
 */
class YztEsignPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
        return listOf(YztEsignModule(reactContext))
    }

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> {
        return emptyList()
    }
}
