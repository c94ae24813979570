/*
 * Maps each permission the app requests to its Manifest permission string, which is the form the
 * runtime permission APIs take.
 */
package com.zalretro.common.permission

/**
 * The runtime permissions the app asks for, with their Android names.
 */
enum class PermissionType(val androidName: String) {
    CAMERA(android.Manifest.permission.CAMERA),
    LOCATION(android.Manifest.permission.ACCESS_FINE_LOCATION),
    STORAGE(android.Manifest.permission.READ_EXTERNAL_STORAGE),
    PHONE(android.Manifest.permission.CALL_PHONE)
}
