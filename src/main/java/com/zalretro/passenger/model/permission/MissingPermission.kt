/*
 * Lists the permissions the app can report as missing, and links each one to a title string, a
 * rationale string, a grey icon for the denied state and a blue icon for the granted state. Each
 * entry also carries its PermissionType, which ties it to the shared permission code. The two
 * getters turn the stored string resource ids into text for a given Context.
 */
package com.zalretro.passenger.model.permission

import android.content.Context
import com.zalretro.common.permission.PermissionType
import com.zalretro.passenger.R
import com.zalretro.passenger.util.StringResources

/**
 * All four entries fill every field, so each property is defined for every constant.
 */
enum class MissingPermission(
    val permissionName: Int,
    val rationale: Int,
    val iconDeny: Int,
    val iconGranted: Int,
    val type: PermissionType
) {
    CAMERA(R.string.missing_perms_camera_title, R.string.missing_perms_camera_rationale, R.drawable.icon_perm_camera_grey, R.drawable.icon_perm_camera_blue, PermissionType.CAMERA),
    LOCATION(R.string.missing_perms_location_title, R.string.missing_perms_location_rationale, R.drawable.icon_perm_location_grey, R.drawable.icon_perm_location_blue, PermissionType.LOCATION),
    STORAGE(R.string.missing_perms_storage_title, R.string.missing_perms_storage_rationale, R.drawable.icon_perm_storage_grey, R.drawable.icon_perm_storage_blue, PermissionType.STORAGE),
    PHONE(R.string.missing_perms_phone_title, R.string.missing_perms_phone_rationale, R.drawable.icon_perm_phone_grey, R.drawable.icon_perm_phone_blue, PermissionType.PHONE);

    /**
     * If StringResources returns null for the resource, this gives "" rather than null;
     * getRationale below does the same.
     */
    fun getName(context: Context): String = StringResources.getString(context, permissionName) ?: ""

    fun getRationale(context: Context): String = StringResources.getString(context, rationale) ?: ""
}
