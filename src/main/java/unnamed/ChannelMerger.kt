/*
 * Merges several source flows into one stream of combined values. On the first run it starts one
 * child coroutine per source, and all of them feed a single shared channel. It then loops: it
 * receives an item, saves it in that source's slot of a latest-values array, and once every slot
 * holds a value it hands a copy of the array to the transform block. Before each suspension,
 * locals are saved into fields and the resume point is saved in step, so invokeSuspend can
 * continue where it left off. It returns when the channel reports a failure or close.
 */
package unnamed

import java.util.Arrays
import java.util.concurrent.atomic.AtomicInteger

/**
 * 合并多个源 flow 为一个 flow
 *
 * 内部启动子协程收集每一个源 flow，共享 Channel 聚合后交给变换块发射。
 *
 * @param flows 要合并的源 Flow 数组
 */
class ChannelMerger(
    @JvmField val flows: Array<ValueFlow>,
    @JvmField val arrayFactory: ArrayFactory,
    @JvmField val transform: CombineTransform,
    @JvmField val collector: ValueCollector,
    completion: Resumable?
) : SuspendBlock(2, completion), TwoArgFunction {

    /**
     * These fields hold the locals across suspensions. versions stores, per source, the round in
     * which that slot was last updated; remainingSources counts slots still holding the
     * uninitialized marker; index is the current round; step is the resume point.
     */
    @JvmField var sharedChannel: MessageChannel? = null
    @JvmField var versions: ByteArray? = null
    @JvmField var remainingSources: Int = 0
    @JvmField var index: Int = 0
    @JvmField var step: Int = 0

    // 先保存协程作用域，启动后保存各源的最新值数组
    @JvmField var flowCollector: Any? = null

    /**
     * The first argument is the scope and the second is the completion. A fresh instance runs the
     * body, so the state of this instance is never reused.
     */
    override fun invoke(first: Any?, second: Any?): Any? {
        val scope = first as TaskScope
        return (create(second as Resumable?, scope) as ChannelMerger).invokeSuspend(UnitValue.INSTANCE)
    }

    override fun create(completion: Resumable?, value: Any?): Resumable {
        val transform = this.transform
        val collector = this.collector
        // The copy starts with all state fields at their defaults, so its first invokeSuspend
        // takes the step 0 branch.
        val newMerger = ChannelMerger(flows, arrayFactory, transform, collector, completion)
        newMerger.flowCollector = value
        return newMerger
    }

    @Suppress("UNCHECKED_CAST")
    override fun invokeSuspend(result: Any?): Any? {
        val uninitialized = CoroutineUtils.uninitialized
        val suspended = SuspendState.COROUTINE_SUSPENDED
        val currentStep = step
        val unit = UnitValue.INSTANCE
        var remaining: Int
        val latestVersions: ByteArray
        val channel: MessageChannel
        val values: Array<Any?>
        var version: Int
        var received: Any?
        // step：0 初始；1 等待接收；2/3 等待变换块完成
        if (currentStep == 1) {
            version = index
            remaining = remainingSources
            latestVersions = versions!!
            channel = sharedChannel!!
            values = flowCollector as Array<Any?>
            ResultUtils.throwOnFailure(result)
            received = (result as ReceiveResult).value
        } else {
            val previousVersion: Int
            if (currentStep != 0) {
                // Steps 2 and 3 resume after the transform block; they restore state and fall
                // through to start a new round.
                if (currentStep != 2 && currentStep != 3) {
                    StateErrors.raise("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                previousVersion = index
                remaining = remainingSources
                latestVersions = versions!!
                channel = sharedChannel!!
                values = flowCollector as Array<Any?>
                ResultUtils.throwOnFailure(result)
            } else {
                ResultUtils.throwOnFailure(result)
                val scope = flowCollector as TaskScope
                remaining = flows.size
                // With no sources there is nothing to combine, so it completes without emitting.
                if (remaining == 0) {
                    return unit
                }
                values = arrayOfNulls<Any?>(remaining)
                // Each slot starts as the marker, and remaining is decremented only the first time
                // a slot is replaced. When remaining reaches 0, every source has emitted at least
                // once.
                Arrays.fill(values, 0, remaining, uninitialized)
                val queue = Channels.create(remaining, null, 6)
                val activeSources = AtomicInteger(remaining)
                for (source in 0 until remaining) {
                    CoroutineUtils.launch(scope, SourceCollector(flows, source, activeSources, queue, null))
                }
                latestVersions = ByteArray(remaining)
                channel = queue
                previousVersion = 0
            }
            // The round number wraps as a byte; for example, 127 + 1 becomes -128.
            version = (previousVersion + 1).toByte().toInt()
            flowCollector = values
            sharedChannel = channel
            versions = latestVersions
            remainingSources = remaining
            index = version
            step = 1
            // Passing this as the continuation means a suspended receive later re-enters
            // invokeSuspend with step 1.
            received = channel.receiveCatching(this)
            if (received === suspended) {
                return suspended
            }
        }
        while (true) {
            // A failed or closed receive becomes null, which breaks the loop and finishes the
            // merge.
            if (received is ReceiveFailure) {
                received = null
            }
            var item = (received as IndexedItem?) ?: break
            // Drains items that are already queued without suspending, and stops once a slot
            // repeats within the round. For a queue holding (0,a), (1,b), (0,c), it stores a, then
            // b, then c overwrites slot 0 and the loop breaks, so the transform sees [c, b].
            while (true) {
                val slot = item.index
                val previous = values[slot]
                values[slot] = item.value
                if (previous === uninitialized) {
                    remaining--
                }
                // 本轮已更新过该位置，先交给变换块
                if (latestVersions[slot].toInt() == version) {
                    break
                }
                latestVersions[slot] = version.toByte()
                var next = channel.tryReceive()
                if (next is ReceiveFailure) {
                    next = null
                }
                item = (next as IndexedItem?) ?: break
            }
            if (remaining == 0) {
                // Copies the values so the transform gets a snapshot rather than the live array
                // that later items overwrite.
                val results = arrayOfNulls<FlowValue>((arrayFactory.source as Array<ValueFlow>).size)
                ArrayUtils.copyInto(values, results, 0, 0, values.size)
                flowCollector = values
                sharedChannel = channel
                versions = latestVersions
                remainingSources = remaining
                index = version
                // Step 3 is saved before the transform runs so that, if the transform suspends,
                // resumption goes to the next round.
                step = 3
                val block = CombineTransform(this)
                block.collector = collector
                block.values = results
                if (block.invokeSuspend(unit) === suspended) {
                    return suspended
                }
            }
            version = (version + 1).toByte().toInt()
            flowCollector = values
            sharedChannel = channel
            versions = latestVersions
            remainingSources = remaining
            index = version
            step = 1
            received = channel.receiveCatching(this)
            if (received === suspended) {
                return suspended
            }
        }
        return unit
    }
}
