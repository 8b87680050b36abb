package unnamed;

/**
 * Iterator over a {@link BufferedChannel}: {@link #hasNext} retrieves the next element
 * (suspending if needed) and {@link #next} returns it.
 */
public final class ChannelReceiver implements ChannelSink {

    /**
     * Continuation of the suspended {@link #hasNext} call, if any.
     */
    public CancellableContinuation cancellable;
    public final BufferedChannel channel;
    /**
     * Result found by {@link #hasNext}: the element, {@link ChannelConstants#CHANNEL_CLOSED}
     * when the channel is closed, or {@link ChannelConstants#NO_RECEIVE_RESULT} when
     * nothing has been retrieved yet.
     */
    public Object state;

    /**
     * state starts as NO_RECEIVE_RESULT, so calling next() before hasNext() fails.
     */
    public ChannelReceiver (BufferedChannel channel) {
        this.channel = channel;
        this.state = ChannelConstants.NO_RECEIVE_RESULT;
    }

    @Override
    public final void invokeOnCancellation (ChannelSegment segment, int index)
    {
        // The field is read once into a local, so the null check and the call use the same value.
        CancellableContinuation cancellable = this.cancellable;
        if (cancellable != null) {
            cancellable.invokeOnCancellation(segment, index);
        }
    }

    /**
     * Retrieves the next element if this channel is not closed;
     * returns `false` if it is closed without a cause.
     */
    public final Object hasNext (BaseContinuation continuation) {
        // Every throwable, including the channel's close cause, leaves this method unchecked
        // through sneakyThrow.
        try {
            // Obtain the first segment by the current receive segment pointer.
            ChannelSegment segment = (ChannelSegment) BufferedChannel.receiveSegmentUpdater.get (channel);
            while (true) {
                // Is this channel closed for receiving?
                if (channel.isClosedForReceive()) {
                    this.state = ChannelConstants.CHANNEL_CLOSED;
                    Throwable e = channel.getCloseCause();

                    if (e != null) {
                        throw e;
                    }

                    return false;
                }
                // Increment the receivers counter to start a new attempt.
                long r = BufferedChannel.receiversUpdater.getAndIncrement (channel);
                // Find the segment and the in-segment index to receive from.
                long id = r / ChannelConstants.SEGMENT_SIZE;
                // For a segment size of 32, r = 70 gives segment 2 and index 6.
                int index = (int) (r % ChannelConstants.SEGMENT_SIZE);

                // Is the required segment located further?
                if (segment.id != id) {
                    ChannelSegment segment2 = channel.findSegmentReceive (id, segment);

                    // A null segment restarts the loop with a fresh counter value. The r already
                    // taken is never reused.
                    if (segment2 == null) continue;

                    segment = segment2;
                }

                Object update = channel.updateCellReceive (segment, index, r, null);

                // The waiter passed is null, so a SUSPEND result is treated as impossible.
                if (update == ChannelConstants.SUSPEND) {
                    Preconditions.fail ("unreachable");
                    return null;
                }
                // Restart from the beginning with the new segment.
                else if (update == ChannelConstants.FAILED) {
                    if (r < channel.getBufferEndCounter ()) {
                        segment.cleanPrev();
                    }

                    continue;
                }
                else if (update == ChannelConstants.SUSPEND_NO_WAITER) {
                    // SUSPEND_NO_WAITER means the cell needs a waiter. The attempt is repeated
                    // with this receiver as waiter, backed by a cancellable continuation.
                    CancellableContinuation cont = CoroutineUtilsKt.getOrCreateCancellable (ContinuationSupport.intercepted (continuation));

                    resume: {
                        // Store the new continuation as the waiter.
                        try {
                            // This must be set before updateCellReceive can store this receiver,
                            // because cancellation and resumption read it.
                            this.cancellable = cont;
                            // Try to suspend the receiver.
                            update = channel.updateCellReceive (segment, index, r, this);
                            if (update == ChannelConstants.SUSPEND) {
                                // The receiver is stored in this cell.
                                invokeOnCancellation (segment, index);
                            }
                            else {
                                if (update == ChannelConstants.FAILED) {
                                    if (r < channel.getBufferEndCounter ()) {
                                        segment.cleanPrev();
                                    }

                                    // After a failed suspend, the search restarts from the current
                                    // receive segment. It mirrors the outer loop but always passes
                                    // this receiver as the waiter.
                                    segment = (ChannelSegment) BufferedChannel.receiveSegmentUpdater.get (channel);

                                    while (true) {
                                        if (channel.isClosedForReceive()) {
                                            // cancellable is cleared before resuming, so a later
                                            // invokeOnCancellation has nothing to forward.
                                            CancellableContinuation waiting = this.cancellable;
                                            this.cancellable = null;
                                            this.state = ChannelConstants.CHANNEL_CLOSED;
                                            // Resume with `false` if it was closed without cause;
                                            // resume with the corresponding exception otherwise.
                                            Throwable e = channel.getCloseCause();

                                            if (e == null) waiting.resumeWith (Boolean.FALSE);
                                            else waiting.resumeWith (new ResultFailure (e));

                                            break resume;
                                        }

                                        r = BufferedChannel.receiversUpdater.getAndIncrement (channel);
                                        long id2 = r / ChannelConstants.SEGMENT_SIZE;
                                        index = (int) (r % ChannelConstants.SEGMENT_SIZE);

                                        if (segment.id != id2) {
                                            ChannelSegment segment2 = channel.findSegmentReceive (id2, segment);

                                            if (segment2 == null) continue;

                                            segment = segment2;
                                        }

                                        update = channel.updateCellReceive (segment, index, r, this);

                                        if (update == ChannelConstants.SUSPEND) {
                                            invokeOnCancellation (segment, index);
                                            break resume;
                                        }
                                        if (update == ChannelConstants.FAILED) {
                                            if (r < channel.getBufferEndCounter())
                                                segment.cleanPrev();
                                            continue;
                                        }
                                        // A waiter is supplied here, so SUSPEND_NO_WAITER is
                                        // rejected as an invalid outcome.
                                        if (update == ChannelConstants.SUSPEND_NO_WAITER) {
                                            throw new IllegalStateException ("unexpected");
                                        }

                                        segment.cleanPrev();
                                        break;
                                    }
                                }
                                else {
                                    segment.cleanPrev();
                                }
                                // Store the result and complete the call with `true`.
                                this.state = update;
                                this.cancellable = null;
                                // The element is already in state, so the continuation resumes at
                                // once with true.
                                cont.resumeImpl (Boolean.TRUE, cont.resumeMode, null);
                            }
                        } catch (Throwable e) {
                            // On any failure the continuation is released before the error
                            // propagates.
                            cont.release();
                            throw e;
                        }
                    }

                    // This is the value delivered above if the continuation was already resumed,
                    // or the continuation's pending result while it still waits.
                    return cont.getResult();
                }
                else {
                    // The element is retrieved successfully.
                    segment.cleanPrev();
                    // The element is kept for next(), and hasNext returns true without suspending.
                    this.state = update;
                    return Boolean.TRUE;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow (thrown);
        }
    }

    /**
     * Returns the element found by {@link #hasNext}.
     * Fails if {@link #hasNext} was not invoked before; throws the close cause
     * (or {@link ChannelClosedException}) if the channel is closed.
     */
    public final Object next() {
        try {
            Object result = this.state;
            Symbol noResult = ChannelConstants.NO_RECEIVE_RESULT;

            if (result == noResult) {
                Preconditions.fail ("`hasNext()` has not been invoked");
                return null;
            }
            else {
                // state is reset before the closed check, so each hasNext result is consumed by
                // exactly one next. A second next() without hasNext() fails.
                this.state = noResult;

                if (result == ChannelConstants.CHANNEL_CLOSED) {
                    Throwable e = channel.getCloseCause();
                    // A channel closed without a cause raises ChannelClosedException instead.
                    if (e == null) e = new ChannelClosedException ();

                    throw e;
                }

                return result;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow (thrown);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow (Throwable thrown) throws T {
        // The cast is erased at runtime, so the original throwable propagates unchanged. The
        // return type only lets callers write "throw sneakyThrow(...)".
        throw (T) thrown;
    }
}
