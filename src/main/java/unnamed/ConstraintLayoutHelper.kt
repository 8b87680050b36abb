/*
 * Keeps two untyped slots, map and extra, whose contents depend on which constructor built the
 * instance. Each method casts them to the types it expects and does not check setType, so a method
 * only works on an instance built by the matching constructor; with anything else it throws at the
 * cast. The Context constructor parses an XML resource completely during construction, passing
 * ConstraintSet blocks to parseConstraintSet, which writes into extra. The WorkId methods
 * synchronize on map and share the LinkedHashMap in extra. The item-record methods share an
 * InfoMap of pooled RecordInfo objects whose bit flags decide when a record is recycled.
 */
package unnamed

import android.content.Context
import android.content.res.XmlResourceParser
import android.os.Bundle
import android.os.Handler
import android.text.method.KeyListener
import android.text.method.NumberKeyListener
import android.util.AttributeSet
import android.util.Log
import android.util.SparseArray
import android.util.Xml
import android.view.inputmethod.InputConnection
import android.widget.EditText
import androidx.preference.Preference
import androidx.preference.PreferenceGroup
import androidx.work.impl.WorkDatabase_Impl
import it.mimedex.iriday.OperationFlow
import it.mimedex.iriday.OperationSettings
import it.mimedex.iriday.OperationType
import org.xmlpull.v1.XmlPullParserException
import java.io.IOException
import java.util.ArrayDeque
import java.util.Locale

/**
 * 多用途辅助类，setType 决定 map 与 extra 保存的内容：
 * - 解析 ConstraintSet 以及 State/Variant（setType 4）
 * - 构建操作步骤队列（setType 8）
 * - 按 WorkId 管理令牌，map 作为锁（setType 16）
 * - 记录列表项的布局信息（setType 18）
 */
@Suppress("UNCHECKED_CAST")
class ConstraintLayoutHelper : ValueCollector, TaskContinuation, PreferenceClickHandler, ValueProvider {
    /**
     * Fixed at construction. emit branches on it, but the other methods rely on the caller having
     * used the right constructor.
     */
    @JvmField val setType: Int
    @JvmField var map: Any? = null
    @JvmField var extra: Any? = null

    /**
     * Walks the pull-parser events until END_DOCUMENT (1). On START_TAG (2), a State is stored by
     * its id and becomes the current state, and each later Variant is appended to that state; a
     * Variant before any State is dropped. Parse and IO errors are printed and end the walk, and
     * the parser is always closed.
     */
    constructor(context: Context, i: Int) {
        this.setType = 4
        this.map = SparseArray<Any?>()
        this.extra = SparseArray<Any?>()
        val xml = context.resources.getXml(i)
        try {
            var eventType = xml.eventType
            var current: StateEntry? = null
            while (eventType != 1) {
                if (eventType != 0) {
                    if (eventType == 2) {
                        when (xml.name) {
                            "ConstraintSet" -> {
                                this.parseConstraintSet(context, xml)
                            }
                            "State" -> {
                                val state = StateEntry(context, xml)
                                current = state
                                (this.map as SparseArray<Any?>).put(state.id, state)
                            }
                            "Variant" -> {
                                val variant = VariantEntry(context, xml)
                                if (current != null) {
                                    (current.variants as ArrayList<Any?>).add(variant)
                                }
                            }
                        }
                    }
                } else {
                    xml.name
                }
                eventType = xml.next()
            }
        } catch (e: XmlPullParserException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            xml.close()
        }
    }

    /**
     * Generic form in which the caller chooses setType and the two slot values.
     */
    constructor(first: Any?, setType: Int, second: Any?) {
        this.setType = setType
        this.map = first
        this.extra = second
    }

    constructor(second: Any?, first: Any?, setType: Int, flag: Boolean) {
        this.setType = setType
        this.extra = second
        this.map = first
    }

    /**
     * Fills the slots according to setType alone. 11 leaves both null, and any value without a
     * case gets a Container in map. 16 provides the lock object and the map used by hasKey,
     * getOrCreateEntry, removeEntry and removeAllByKey; 18 provides the InfoMap and LongArrayMap
     * used by the record methods.
     */
    constructor(setType: Int) {
        this.setType = setType
        when (setType) {
            10 -> {
                map = PairFlags(12, 0.toByte())
                extra = SharedHelper(28)
            }
            11 -> {
            }
            14 -> {
                extra = ItemSet()
            }
            15 -> {
                extra = HashSet<Any?>()
            }
            16 -> {
                map = Any()
                extra = LinkedHashMap<Any?, Any?>()
            }
            17 -> {
                map = StringBuilder()
                extra = null
            }
            18 -> {
                map = InfoMap()
                extra = LongArrayMap()
            }
            else -> {
                map = Container()
                extra = null
            }
        }
    }

    constructor(database: WorkDatabase_Impl) {
        this.setType = 0
        this.map = database
        this.extra = InsertAdapter(database, 3)
    }

    /**
     * owner is not stored. holder keeps the last forwarded value for the duplicate check in emit.
     */
    constructor(owner: FlowOwner, holder: ValueHolder, collector: ValueCollector) {
        this.setType = 6
        this.map = holder
        this.extra = collector
    }

    /**
     * extra wraps the EditText and is later read by wrapInputConnection and setEnabled.
     */
    constructor(editText: EditText) {
        this.setType = 2
        this.map = editText
        this.extra = SharedHelper(editText)
    }

    /**
     * Only the name and registry are kept; channels is not stored.
     */
    constructor(registry: SourceRegistry, name: String, channels: Channels) {
        this.setType = 1
        this.extra = registry
        this.map = name
    }

    /**
     * The deque starts empty and is filled only by buildOperationList.
     */
    constructor(
        session: SessionContext,
        type: OperationType,
        data: OperationData,
        settings: OperationSettings,
        mode: Int
    ) {
        this.setType = 8
        this.extra = ArrayDeque<Any?>()
        this.map = OperationRequest(session, type, data, settings, mode)
    }

    /**
     * Reuses the holder's record or obtains one from the pool, and sets bit 8. A later
     * removeAction(holder, 8) then returns this info.
     */
    fun setPostAction(holder: ItemHolder, info: ItemInfo) {
        val infoMap = this.map as InfoMap
        var record = infoMap.getOrDefault(holder, null) as RecordInfo?
        if (record == null) {
            record = RecordInfo.obtain()
            infoMap.put(holder, record)
        }
        record.postInfo = info
        record.flags = record.flags or 8
    }

    /**
     * In setType 6, the first value always passes because the holder starts at noValue or differs.
     * After that, equal values are suppressed: emitting 5, 5, 7 forwards only 5 and 7. Every other
     * setType hands the value straight to the consumer in map, with extra as the target.
     */
    override suspend fun emit(value: Any?) {
        when (setType) {
            6 -> {
                val holder = this.map as ValueHolder
                val previous = holder.value
                // 仅在值变化（或尚无值）时向下游发射
                if (previous === CoroutineUtils.noValue || !Equality.areEqual(previous, value)) {
                    holder.value = value
                    (this.extra as ValueCollector).emit(value)
                }
            }
            else -> {
                (this.map as ValueConsumer).consume(this.extra as ConsumerTarget, value as FlowValue)
            }
        }
    }

    /**
     * A failed task is returned unchanged. A successful result whose bundle has the
     * "google.messenger" key causes the saved request to be sent again through the client;
     * otherwise the original task is returned.
     */
    override fun extractMessengerResult(task: PendingTask): Any? {
        val client = this.map as RpcClient
        val request = this.extra as Bundle
        if (!task.isSuccessful()) {
            return task
        }
        val bundle = task.getResult() as Bundle?
        return if (bundle != null && bundle.containsKey("google.messenger")) {
            client.send(request).continueWithTask(TaskExecutors.immediate, RpcContinuations.passThrough)
        } else {
            task
        }
    }

    /**
     * Removing the pending refresh before posting it again leaves at most one refresh queued.
     * Returning true marks the click as handled.
     */
    override fun onPreferenceClick(preference: Preference): Boolean {
        (this.map as PreferenceGroup).T = Int.MAX_VALUE
        val adapter = this.extra as PreferenceAdapter
        val handler = adapter.handler
        val refresh = adapter.refreshRunnable
        handler.removeCallbacks(refresh)
        handler.post(refresh)
        return true
    }

    /**
     * Appends steps in the order they must run, chosen by the ordinal of the operation type;
     * ordinals other than 0, 1 and 2 add nothing. The deque is not cleared first, so each call
     * appends to whatever earlier calls left. Example: ordinal 0 with machine tracking on, no
     * machines and produceQuantity true gives MACHINE_SELECTION, OPTIONAL_END_TIME_SELECTION,
     * PAUSE_STOP, PRODUCE_QUANTITY.
     */
    fun buildOperationList(): OperationFlow {
        val steps = this.extra as ArrayDeque<Any?>
        val request = this.map as OperationRequest
        val type = request.type
        val machines = request.machines
        val settings = request.settings
        val ordinal = type.ordinal
        if (ordinal != 0) {
            if (ordinal != 1) {
                if (ordinal == 2) {
                    // Comparing with true treats a null flag as false.
                    if (true == request.signatureRequired) {
                        steps.add(OperationStep.SIGNATURE)
                    }
                    val failedGroups = request.failedGroups
                    // Failed groups replace the normal sequence, so no COMPLETE is added; only
                    // SIGNATURE may come before the failure step.
                    if (failedGroups != null && !failedGroups.isEmpty()) {
                        steps.add(OperationStep.QUALITY_CONTROL_GROUPS_VALIDITY_CHECK_FAIL)
                    } else {
                        if (request.datamatrixCheck.addOperation()) {
                            steps.add(OperationStep.BASEL_DATAMATRIX_CHECK)
                        }
                        if (true == request.qualityControls) {
                            steps.add(OperationStep.QUALITY_CONTROLS)
                        }
                        if (request.produceQuantity) {
                            steps.add(OperationStep.PRODUCE_QUANTITY)
                        }
                        if (true == request.labelPrint) {
                            steps.add(OperationStep.LABEL_PRINT)
                        }
                        steps.add(OperationStep.COMPLETE)
                    }
                }
            } else {
                // Ordinal 1: machine steps as in ordinal 0, a stop-cause step only when none is
                // set, then PAUSE_STOP.
                if (settings.tracksMachines) {
                    if (machines.isEmpty()) {
                        steps.add(OperationStep.MACHINE_SELECTION)
                    }
                    steps.add(OperationStep.OPTIONAL_END_TIME_SELECTION)
                }
                if (request.stopCause == null) {
                    steps.add(OperationStep.STOP_CAUSAL_SELECTION)
                }
                steps.add(OperationStep.PAUSE_STOP)
            }
        } else {
            if (settings.tracksMachines) {
                if (machines.isEmpty()) {
                    steps.add(OperationStep.MACHINE_SELECTION)
                }
                steps.add(OperationStep.OPTIONAL_END_TIME_SELECTION)
            }
            steps.add(OperationStep.PAUSE_STOP)
            if (request.produceQuantity) {
                steps.add(OperationStep.PRODUCE_QUANTITY)
            }
        }
        return OperationFlow(request, steps)
    }

    fun hasKey(key: WorkId): Boolean {
        // The not-null assertion throws if the instance was built without a lock object in map.
        synchronized(this.map!!) {
            return (this.extra as LinkedHashMap<Any?, Any?>).containsKey(key)
        }
    }

    /**
     * Number listeners and already wrapped listeners are returned as they are, null stays null,
     * and any other listener is wrapped.
     */
    fun wrapKeyListener(listener: KeyListener?): KeyListener? {
        if (listener !is NumberKeyListener) {
            if (listener is EmojiKeyListener) {
                return listener
            }
            if (listener == null) {
                return null
            }
            if (listener is NumberKeyListener) {
                return listener
            }
            return EmojiKeyListener(listener)
        }
        return listener
    }

    /**
     * Builds a new component on each call from the holder's context and the supplier's current
     * value.
     */
    override fun get(): Any {
        val context = (this.map as ContextHolder).context
        val dependency = (this.extra as ValueSupplier).get()
        return ContextComponent(context, dependency as ComponentDependency)
    }

    fun hasEntry(a: Int, b: Int): Boolean {
        val flags = this.map as PairFlags
        // A missing pair and a false value both give false.
        return true == (flags.entries as HashMap<Any?, Any?>)[IntPair(a, b)]
    }

    fun isMultiple(): Boolean {
        // A null state counts as not multiple; count must be at least 2.
        val state = this.map as CountedState?
        return state != null && state.count > 1
    }

    fun applyStyledAttributes(attrs: AttributeSet?, defStyleAttr: Int) {
        val view = this.map as EditText
        val array = view.context.obtainStyledAttributes(attrs, Styleables.textViewAttrs, defStyleAttr, 0)
        // The attribute defaults to true when absent. The array is recycled in finally before the
        // value is applied.
        val enabled = try {
            if (array.hasValue(14)) array.getBoolean(14, true) else true
        } finally {
            array.recycle()
        }
        setEnabled(enabled)
    }

    /**
     * null stays null and an existing EmojiInputConnection is reused; any other connection is
     * wrapped around the helper's EditText.
     */
    fun wrapInputConnection(original: InputConnection?): EmojiInputConnection? {
        val helper = this.extra as SharedHelper
        var connection = original
        if (connection == null) {
            connection = null
        } else {
            val impl = helper.impl as EmojiHelperImpl
            if (connection !is EmojiInputConnection) {
                connection = EmojiInputConnection(impl.editText as EditText, connection)
            }
        }
        return connection as EmojiInputConnection?
    }

    /**
     * Status 0 posts the typeface and any other status posts that status. Either way the callback
     * runs on the handler's thread, not the caller's.
     */
    fun onTypefaceResult(result: FontResult) {
        val handler = this.extra as Handler
        val callback = this.map as FontCallback
        val status = result.status
        if (status == 0) {
            val typeface = result.typeface
            handler.post(ArgRunnable(callback, typeface, 6, false))
            return
        }
        handler.post(StatusRunnable(status, 0, callback))
    }

    /**
     * Only the first attribute named id is used. The method reads the set and then returns, so a
     * ConstraintSet tag without an id stores nothing.
     */
    fun parseConstraintSet(context: Context, parser: XmlResourceParser) {
        val constraintSet = ConstraintSetData()
        val attributeCount = parser.attributeCount
        for (attrIndex in 0 until attributeCount) {
            val name = parser.getAttributeName(attrIndex)
            val value = parser.getAttributeValue(attrIndex)
            if (name != null && value != null && "id" == name) {
                var id: Int
                // A value with a slash is resolved by the name after it, so "@id/foo" looks up
                // "foo"; a value without one falls to the numeric case below.
                if (value.contains("/")) {
                    val substr = value.substring(value.indexOf('/') + 1)
                    id = context.resources.getIdentifier(substr, "id", context.packageName)
                } else {
                    id = -1
                }
                if (id == -1) {
                    if (value.length > 1) {
                        // Parses the text after the first character. This is outside the try, so a
                        // non-numeric value throws NumberFormatException through the constructor.
                        // A one-character value only logs, and the set is stored under -1.
                        id = value.substring(1).toInt()
                    } else {
                        Log.e("ConstraintLayoutStates", "error in parsing id")
                    }
                }
                try {
                    var eventType = parser.eventType
                    var entry: ConstraintEntry? = null
                    // Continues from the current event until the ConstraintSet END_TAG (3) or
                    // END_DOCUMENT (1), so the constructor's loop resumes after the set.
                    loop@ while (eventType != 1) {
                        if (eventType != 0) {
                            if (eventType != 2) {
                                if (eventType == 3) {
                                    when (parser.name.lowercase(Locale.ROOT)) {
                                        "guideline", "constraint", "constraintoverride" -> {
                                            // Closing a constraint tag stores the open entry by
                                            // its id and clears it. A closing tag with no open
                                            // entry throws at the assertion.
                                            constraintSet.constraints.put(entry!!.id, entry)
                                            entry = null
                                        }
                                        "constraintset" -> break@loop
                                    }
                                }
                            } else {
                                when (parser.name) {
                                    "Layout" -> {
                                        if (entry == null) {
                                            // Child tags need an open entry. This RuntimeException
                                            // is not caught by the handlers below and leaves both
                                            // this method and the constructor.
                                            throw RuntimeException("XML parser error must be within a Constraint "
                                                    + parser.lineNumber)
                                        }
                                        entry.layout.load(context, Xml.asAttributeSet(parser))
                                    }
                                    "Motion" -> {
                                        if (entry == null) {
                                            throw RuntimeException("XML parser error must be within a Constraint "
                                                    + parser.lineNumber)
                                        }
                                        entry.motion.load(context, Xml.asAttributeSet(parser))
                                    }
                                    "ConstraintOverride" -> {
                                        entry = ConstraintSetData.fillFromAttributes(context, Xml.asAttributeSet(parser), true)
                                    }
                                    "PropertySet" -> {
                                        if (entry == null) {
                                            throw RuntimeException("XML parser error must be within a Constraint "
                                                    + parser.lineNumber)
                                        }
                                        entry.propertySet.load(context, Xml.asAttributeSet(parser))
                                    }
                                    "Transform" -> {
                                        if (entry == null) {
                                            throw RuntimeException("XML parser error must be within a Constraint "
                                                    + parser.lineNumber)
                                        }
                                        entry.transform.load(context, Xml.asAttributeSet(parser))
                                    }
                                    "Guideline" -> {
                                        val guideline = ConstraintSetData.fillFromAttributes(context, Xml.asAttributeSet(parser), false)
                                        entry = guideline
                                        // A Guideline and a Barrier are ordinary entries marked by
                                        // these fields.
                                        guideline.layout.guideline = true
                                    }
                                    "Barrier" -> {
                                        val barrier = ConstraintSetData.fillFromAttributes(context, Xml.asAttributeSet(parser), false)
                                        entry = barrier
                                        barrier.layout.helperType = 1
                                    }
                                    "Constraint" -> {
                                        entry = ConstraintSetData.fillFromAttributes(context, Xml.asAttributeSet(parser), false)
                                    }
                                    "CustomMethod", "CustomAttribute" -> {
                                        if (entry == null) {
                                            throw RuntimeException("XML parser error must be within a Constraint "
                                                    + parser.lineNumber)
                                        }
                                        CustomAttributes.parse(context, parser, entry.customAttributes)
                                    }
                                }
                            }
                        } else {
                            parser.name
                        }
                        eventType = parser.next()
                    }
                } catch (e: XmlPullParserException) {
                    e.printStackTrace()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                (this.extra as SparseArray<Any?>).put(id, constraintSet)
                return
            }
        }
    }

    /**
     * Clears one flag bit and returns the matching info; when the bit is not set it returns null.
     * 0xc combines 4 and 8, so the record is recycled only when neither remains. Example: flags
     * 12, removing 4 leaves 8 and returns preInfo; removing 8 then leaves 0, recycles the record,
     * and returns the postInfo captured before the reset.
     */
    fun removeAction(holder: ItemHolder, flag: Int): ItemInfo? {
        val infoMap = this.map as InfoMap
        val index = infoMap.indexOfKey(holder)
        if (index >= 0) {
            val record = infoMap.valueAt(index) as RecordInfo?
            if (record != null) {
                val flags = record.flags
                if ((flags and flag) != 0) {
                    val remaining = flags and flag.inv()
                    record.flags = remaining
                    val info: ItemInfo?
                    // 4 为 PRE 标志，8 为 POST 标志
                    if (flag == 4) {
                        info = record.preInfo
                    } else {
                        if (flag != 8) {
                            ArgumentErrors.raise("Must provide flag PRE or POST")
                            return null
                        }
                        info = record.postInfo
                    }
                    if ((remaining and 0xc) == 0) {
                        infoMap.removeAt(index)
                        record.flags = 0
                        record.preInfo = null
                        record.postInfo = null
                        RecordInfo.pool.release(record)
                    }
                    return info
                }
            }
        }
        return null
    }

    fun removeEntry(key: WorkId): WorkToken? {
        synchronized(this.map!!) {
            // Returns the removed token, or null when the key was absent.
            return (this.extra as LinkedHashMap<Any?, Any?>).remove(key) as WorkToken?
        }
    }

    /**
     * Matches are collected first and removed afterwards, because removing from a LinkedHashMap
     * while iterating it throws ConcurrentModificationException. The removed tokens come back in
     * insertion order, or as an empty list when nothing matches.
     */
    fun removeAllByKey(workSpecId: String): List<*> {
        return synchronized(this.map!!) {
            val backing = this.extra as LinkedHashMap<Any?, Any?>
            val toRemove = LinkedHashMap<Any?, Any?>()
            for (entry in backing.entries) {
                if (Equality.areEqual((entry.key as WorkId).workSpecId, workSpecId)) {
                    toRemove[entry.key] = entry.value
                }
            }
            for (key in toRemove.keys) {
                (this.extra as LinkedHashMap<Any?, Any?>).remove(key as WorkId)
            }
            CollectionUtils.toList(toRemove.values)
        }
    }

    fun clearPreFlag(holder: ItemHolder) {
        // An unknown holder is ignored. Only bit 1 is cleared, and the record stays in the map
        // even if its flags become 0.
        val record = (this.map as InfoMap).getOrDefault(holder, null) as RecordInfo? ?: return
        record.flags = record.flags and 1.inv()
    }

    fun removeKey(holder: ItemHolder) {
        val oldHolders = this.extra as LongArrayMap
        var i = oldHolders.size() - 1
        // Scans from the end and compares by identity. The first match is marked DELETED and
        // garbage is set, so the arrays are compacted later instead of shifted now.
        while (i >= 0) {
            if (holder !== oldHolders.valueAt(i)) {
                i--
                continue
            }
            val values = oldHolders.values
            val value = values[i]
            val deleted = LongArrayMap.DELETED
            if (value !== deleted) {
                values[i] = deleted
                oldHolders.garbage = true
            }
            break
        }
        // The holder's record is removed, reset and returned to the pool, matching the cleanup in
        // removeAction.
        val record = (this.map as InfoMap).remove(holder) as RecordInfo?
        if (record != null) {
            record.flags = 0
            record.preInfo = null
            record.postInfo = null
            RecordInfo.pool.release(record)
        }
    }

    fun setEnabled(enabled: Boolean) {
        val watcher = ((this.extra as SharedHelper).impl as EmojiHelperImpl).watcher as EmojiWatcher
        // Does nothing when the watcher already has the requested state.
        if (watcher.enabled != enabled) {
            watcher.enabled = enabled
            if (enabled) {
                Failures.fail()
                throw NullPointerException()
            }
        }
    }

    fun getOrCreateEntry(key: WorkId): WorkToken {
        // The lookup and the insert happen under the same lock, so concurrent callers with the
        // same key get the same token.
        synchronized(this.map!!) {
            val backing = this.extra as LinkedHashMap<Any?, Any?>
            var entry = backing[key]
            if (entry == null) {
                entry = WorkToken(key)
                backing[key] = entry
            }
            return entry as WorkToken
        }
    }
}
