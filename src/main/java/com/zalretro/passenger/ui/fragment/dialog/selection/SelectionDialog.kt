/*
 * A base single-choice dialog. Subclasses supply labelled rows and the index to mark, and the base
 * class shows them through an adapter it keeps for later refreshes. Rows are read when the dialog
 * is created, so subclass state must be set before showing. A tap passes that row's item to the
 * listener, or null for an action row.
 */
package com.zalretro.passenger.ui.fragment.dialog.selection

import android.app.Dialog
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatDialogFragment
import android.widget.ArrayAdapter
import com.zalretro.passenger.R

/**
 * A single-choice list; a row tap hands its item to the listener.
 */
abstract class SelectionDialog<T> : AppCompatDialogFragment() {

    interface OnPickListener<T> {
        fun onPick(pickedItem: T?)
    }

    private var listener: OnPickListener<T>? = null
    /**
     * The list behind the adapter's labels, so a tap index maps to its item.
     */
    private var rows: List<Pair<T?, String>> = emptyList()
    private var adapter: ArrayAdapter<String>? = null

    /** The rows: each item (null for an action row) with its label. */
    protected abstract fun rows(): List<Pair<T?, String>>

    /** The index of the row to mark, or -1. */
    protected abstract fun checkedRow(rows: List<Pair<T?, String>>): Int

    /** Whether a pick closes the dialog; otherwise the caller closes it. */
    protected open val dismissOnPick: Boolean = true

    fun setOnPickListener(listener: OnPickListener<T>) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Cached here so tap indices line up with the labels the adapter shows.
        rows = rows()
        // A mutable copy, because the adapter's clear and addAll need a mutable backing list.
        val adapter = ArrayAdapter(requireContext(), R.layout.select_dialog_singlechoice_material, rows.map { it.second }.toMutableList())
        this.adapter = adapter
        return AlertDialog.Builder(requireContext())
                .setSingleChoiceItems(adapter, checkedRow(rows)) { _, which ->
                    listener?.onPick(rows[which].first)
                    if (dismissOnPick) dismiss()
                }
                .create()
    }

    /** Reads the rows again, after the data behind them changed. */
    fun refresh() {
        rows = rows()
        // Before the dialog is created the adapter is null and only the cached rows change. The
        // marked position is not recomputed here.
        adapter?.run { clear(); addAll(rows.map { it.second }) }
    }
}
