/*
 * total counts all shared friends, while friends may hold only those to display.
 */
package com.zalretro.passenger.data.model.friends

import com.zalretro.passenger.data.model.user.Friend

/**
 * The friends two passengers share: the number of them, and those to show.
 */
class MutualFriends {
    val total: Int? = null
    val friends: List<Friend>? = null
}
