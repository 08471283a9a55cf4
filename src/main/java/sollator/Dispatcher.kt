/*
 * Manages four general-purpose slots that different constructors fill with call deques, trackers
 * or adapters; in its dispatcher role it keeps ready and running async calls and a lazily built
 * thread pool. promoteCalls moves calls from ready to running, at most 64 running and 5 per host,
 * and finish and finishCall feed it. Queue changes happen under the instance lock, but promoted
 * calls start only after the lock is released.
 */
package sollator

import adapters.PauseItemAdapter
import android.content.Context
import android.os.Build
import com.airbnb.lottie.model.content.TextRangeUnits
import httputil.HttpUtil
import httputil.NamedThreadFactory
import java.util.ArrayDeque
import java.util.concurrent.ExecutorService
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import okhttp3.internal.connection.RealCall
import tasks.TaskExecutor
import trackers.ContextTracker
import trackers.FlaggedTracker
import trackers.ModernStateTracker
import trackers.PauseStorage
import trackers.PendingReceivedFragment
import trackers.StateTracker

class Dispatcher : kotlinx.coroutines.selects.c_2 {
    constructor() {
        // The no-argument form starts with three empty deques and leaves the executor null, so
        // getExecutorService builds the pool on first use.
        readyAsyncCalls = ArrayDeque<RealCall.AsyncCall>()
        runningAsyncCalls = ArrayDeque<RealCall.AsyncCall>()
        runningSyncCalls = ArrayDeque<Any>()
    }

    @JvmField
    var executorService: Any? = null

    @JvmField
    val readyAsyncCalls: Any

    @JvmField
    val runningAsyncCalls: Any

    @JvmField
    val runningSyncCalls: Any?

    constructor(
        executorService: AnimatedProperty,
        readyAsyncCalls: AnimatedProperty,
        runningAsyncCalls: AnimatedProperty,
        runningSyncCalls: TextRangeUnits
    ) {
        this.executorService = executorService
        this.readyAsyncCalls = readyAsyncCalls
        this.runningAsyncCalls = runningAsyncCalls
        this.runningSyncCalls = runningSyncCalls
    }

    /**
     * Fills the slots with four trackers that share the application context and storage: a
     * ContextTracker, a FlaggedTracker with 0, an SDK-dependent StateTracker and a FlaggedTracker
     * with 1.
     */
    constructor(context: Context, storage: TaskExecutor) {
        var applicationContext = context.applicationContext
        val fileSystemStore = ContextTracker(applicationContext, storage)
        applicationContext = context.applicationContext
        val remoteStore = FlaggedTracker(applicationContext, storage, 0)
        applicationContext = context.applicationContext
        val FIXED_KEY_NAMESPACE = PendingReceivedFragment.TAG
        val localStore: StateTracker
        // API 24 and above gets ModernStateTracker; older releases get PauseStorage.
        if (Build.VERSION.SDK_INT >= 24) {
            localStore = ModernStateTracker(applicationContext, storage)
        } else {
            localStore = PauseStorage(applicationContext, storage)
        }
        applicationContext = context.applicationContext
        val threatInfo = FlaggedTracker(applicationContext, storage, 1)
        this.executorService = fileSystemStore
        this.readyAsyncCalls = remoteStore
        this.runningAsyncCalls = localStore
        this.runningSyncCalls = threatInfo
    }

    constructor(
        executorService: kotlinx.coroutines.channels.c_2,
        readyAsyncCalls: PauseItemAdapter,
        runningAsyncCalls: PauseItemAdapter
    ) {
        this.executorService = executorService
        this.readyAsyncCalls = readyAsyncCalls
        this.runningAsyncCalls = runningAsyncCalls
        // The three-argument form has no fourth object, so this slot stays null.
        runningSyncCalls = null
    }

    /**
     * The cast succeeds only when the slot holds a PauseItemAdapter, as the three-argument
     * constructor stores; otherwise it throws ClassCastException.
     */
    override fun a(): PauseItemAdapter = readyAsyncCalls as PauseItemAdapter

    override fun c(): PauseItemAdapter = runningAsyncCalls as PauseItemAdapter

    @Synchronized
    fun getExecutorService(): ExecutorService {
        // Requires the slot to be null or a ThreadPoolExecutor. With zero core threads, no thread
        // cap and a SynchronousQueue, each task goes straight to an idle or new thread, and idle
        // threads end after 60 seconds; @Synchronized ensures a single pool is created.
        if (executorService as ThreadPoolExecutor? == null) {
            executorService = ThreadPoolExecutor(
                0,
                Int.MAX_VALUE,
                60L,
                TimeUnit.SECONDS,
                SynchronousQueue(),
                NamedThreadFactory(HttpUtil.clientName + " Dispatcher", false)
            )
        }
        return (executorService as ThreadPoolExecutor?)!!
    }

    @Synchronized
    fun onIdle() {
    }

    @Synchronized
    fun beforeCheckLimit() {
    }

    fun promoteCalls() {
        val protocol = ArrayList<RealCall.AsyncCall>()
        synchronized(this) {
            // Walks the ready calls in queue order and removes each promoted one through the
            // iterator, so the remaining calls keep their order.
            val i: MutableIterator<RealCall.AsyncCall> = (readyAsyncCalls as ArrayDeque<RealCall.AsyncCall>).iterator()
            while (i.hasNext()) {
                val call: RealCall.AsyncCall = i.next()
                val threatInfo: Int = (runningAsyncCalls as ArrayDeque<RealCall.AsyncCall>).size
                beforeCheckLimit()
                // Example: with 64 running, the loop stops, because later calls could not fit
                // either.
                if (threatInfo >= 64) break // Max capacity.
                val callsPerHost: Int = call.callsPerHost.get()
                beforeCountCheck()
                // A call whose host already has 5 running stays queued, and the scan goes on to
                // calls for other hosts.
                if (callsPerHost >= 5) continue // Host max capacity.
                i.remove()
                call.callsPerHost.incrementAndGet()
                protocol.add(call)
                (runningAsyncCalls as ArrayDeque<RealCall.AsyncCall>).add(call)
            }
            runningCallsCount()
        }

        // Runs outside the lock, so executeOn cannot block other threads that finish or enqueue
        // calls.
        for (i in protocol.indices) {
            val asyncCall: RealCall.AsyncCall = protocol[i]
            asyncCall.executeOn(getExecutorService())
        }
    }

    @Synchronized
    fun beforeCountCheck() {
    }

    @Synchronized
    fun runningCallsCount(): Int =
        (runningAsyncCalls as ArrayDeque<*>).size + (runningSyncCalls as ArrayDeque<*>).size

    fun <T> finish(calls: ArrayDeque<T>, call: T) {
        synchronized(this) {
            // A call finished twice, or never started, fails here.
            if (!calls.remove(call)) throw AssertionError("Call wasn't in-flight!")
            onIdle()
        }
        promoteCalls()
    }

    fun finishCall(call: RealCall.AsyncCall) {
        // Frees the host slot before promotion; for example, a host at 5 drops to 4, so a waiting
        // call for that host can start in the promoteCalls that finish triggers.
        call.callsPerHost.decrementAndGet()
        finish(runningAsyncCalls as ArrayDeque<RealCall.AsyncCall>, call)
    }
}
