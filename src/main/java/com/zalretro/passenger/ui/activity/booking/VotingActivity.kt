/*
 * Builds a voting screen from the votings in the intent: a question label, then one button per
 * option, all in one vertical list. Each voting's id goes into the open set when it is shown. A
 * tap disables that voting's buttons and sends the vote. Success removes the id, and the last
 * removal closes the screen. Failure enables the buttons again so the passenger can try once more.
 */
package com.zalretro.passenger.ui.activity.booking

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.zalretro.common.util.ArgumentReader
import com.zalretro.passenger.R
import com.zalretro.passenger.controller.network.booking.voting.GetVotingsRequest
import com.zalretro.passenger.controller.network.booking.voting.VoteRequest

/**
 * The votings of the journey: each question with its options. A tap records the vote; the screen
 * closes once every question has a vote.
 */
class VotingActivity : AppCompatActivity() {

    /**
     * Ids of votings that do not yet have an accepted vote. Ids are kept as given, so two votings
     * with the same id share one entry, and a null id counts as a valid entry.
     */
    private val open = mutableSetOf<String?>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_voting)
        val list = findViewById<LinearLayout>(R.id.voting_list)!!
        val votings: List<GetVotingsRequest.Voting> = ArgumentReader.read<List<GetVotingsRequest.Voting>>(intent).orEmpty()
        // With no votings nothing is built and the screen closes at once, because the open set
        // would never empty.
        if (votings.isEmpty()) return finish()
        votings.forEach { voting ->
            open.add(voting.id)
            list.addView(TextView(this).apply { text = voting.question })
            val buttons = voting.options.orEmpty().map { option ->
                Button(this).apply { text = option }.also { list.addView(it) }
            }
            // Listeners are set only after all of a voting's buttons exist, so each tap can
            // disable the whole group, including buttons added after the tapped one.
            buttons.forEach { button -> button.setOnClickListener { vote(voting, button.text.toString(), buttons) } }
        }
    }

    private fun vote(voting: GetVotingsRequest.Voting, option: String, buttons: List<Button>) {
        buttons.forEach { it.isEnabled = false }
        VoteRequest(this, VoteRequest.Parameters(voting.id, option), object : VoteRequest.Listener {
            override fun onSuccess(data: VoteRequest.ResponseData) {
                // The buttons stay disabled after a success, so each question is answered only
                // once.
                open.remove(voting.id)
                if (open.isEmpty()) finish()
            }

            override fun onFailure(e: com.zalretro.network.exception.NetworkException?): Boolean {
                buttons.forEach { it.isEnabled = true }
                return false
            }
        }).send()
    }

    companion object {
        fun start(context: Context, votings: List<GetVotingsRequest.Voting>?) {
            context.startActivity(Intent(context, VotingActivity::class.java).also { ArgumentReader.putArguments(it, votings) })
        }
    }
}
