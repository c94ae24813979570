package com.zalretro.passenger.ui.fragment.promo

import com.zalretro.passenger.controller.adapter.promocode.PromoCodeListAdapter

/**
 * The promo code list's row events; the rows have none yet.
 */
class PromoCodeListAdapterListener : PromoCodeListAdapter.Listener
