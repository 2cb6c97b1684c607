/*
 * Holds whether a confetti burst is playing, as LiveData the screen observes. explode switches the
 * state to Started with one party. ended, called from konfettiListener, switches it back to Idle.
 */
package com.renvebex.folderly.screens.todo

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import nl.dionsegijn.konfetti.core.Party
import nl.dionsegijn.konfetti.core.Position
import nl.dionsegijn.konfetti.core.emitter.Emitter
import java.util.concurrent.TimeUnit
import javax.inject.Inject

@HiltViewModel
class KonfettiViewModel @Inject constructor() : ViewModel() {

    /**
     * Started carries the parties to render, and Idle means nothing is drawn.
     */
    sealed class State {
        object Idle : State()
        class Started(val party: List<Party>) : State()
    }

    private val _state = MutableLiveData<State>(State.Idle)
    val state: LiveData<State> = _state

    fun explode() {
        // Each call replaces the value with a new Started, even while a burst is playing. The
        // burst is 100 particles over 100 ms, spread all round from the middle and 30 percent down
        // the view. Setting value must happen on the main thread.
        _state.value = State.Started(
            listOf(
                Party(
                    speed = 0f,
                    maxSpeed = 30f,
                    damping = 0.9f,
                    spread = 360,
                    colors = listOf(0xfce18a, 0xff726d, 0xf4306d, 0xb48def),
                    position = Position.Relative(0.5, 0.3),
                    emitter = Emitter(duration = 100, TimeUnit.MILLISECONDS).max(100)
                )
            )
        )
    }

    // Called once every particle system of the party has finished.
    fun ended() {
        _state.value = State.Idle
    }
}
