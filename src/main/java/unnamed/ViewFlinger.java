/*
 * Animates a RecyclerView fling or smooth scroll one frame at a time: fling and smoothScrollBy
 * start the OverScroller at 0,0, and scheduleNext posts this Runnable for the next animation
 * frame. Each run turns the scroller's movement since lastX and lastY into a delta, passes it
 * through RecyclerView calls that report consumed amounts in the shared array t0, and reschedules
 * until done. The scroller is rebuilt whenever the interpolator changes, as OverScroller takes it
 * only in its constructor.
 */
package unnamed;

import android.os.Build;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.OverScroller;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.WeakHashMap;

public final class ViewFlinger implements Runnable {

    public final RecyclerView recyclerView;
    /**
     * Interpolator the current scroller was built with; compared by reference to decide when to
     * rebuild it.
     */
    public Interpolator interpolator;
    /**
     * True while run executes, so scheduleNext defers instead of posting.
     */
    public boolean dispatchingLayout;
    /**
     * Set by scheduleNext during a run; the end of run then reposts once.
     */
    public boolean postPending;
    public OverScroller scroller;
    /**
     * Scroller position at the previous frame, reset to 0 whenever a scroll starts at origin, so
     * the difference is the per-frame delta.
     */
    public int lastX,lastY;

    public ViewFlinger(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.interpolator = RecyclerView.J0;
        this.dispatchingLayout = false;
        this.postPending = false;
        this.scroller = new OverScroller(recyclerView.getContext(), this.interpolator);
    }

    public final void fling(int velocityX, int velocityY) {
        RecyclerView recyclerView = this.recyclerView;
        recyclerView.setScrollState(2);
        this.lastY = 0;
        this.lastX = 0;
        if (this.interpolator != RecyclerView.J0) {
            this.interpolator = RecyclerView.J0;
            this.scroller = new OverScroller(recyclerView.getContext(), RecyclerView.J0);
        }
        // Unbounded limits on both axes: the fling ends when the scroller finishes or when run
        // finds leftover distance.
        this.scroller.fling(0, 0, velocityX, velocityY, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
        this.scheduleNext();
    }

    public final void scheduleNext(){
        // During a run, posting is left to the end of run, which reposts once if postPending is
        // set.
        if (this.dispatchingLayout) {
            this.postPending = true;
        } else {
            View recyclerView = this.recyclerView;
            recyclerView.removeCallbacks(this);
            // reading the field makes sure ViewCompat is initialised
            WeakHashMap viewMap = ViewCompat.a;
            recyclerView.postOnAnimation(this);
        }
    }

    public final void smoothScrollBy(int dx, int dy, int duration, Interpolator interpolator) {
        RecyclerView recyclerView = this.recyclerView;
        // Integer.MIN_VALUE asks for a computed duration: 300 ms plus 300 ms per container size
        // travelled along the larger axis, with ties going to vertical, capped at 2000 ms. For
        // example, dy 500 in a 1000 px tall view gives (0.5 + 1) * 300 = 450 ms. A zero-size
        // container with nonzero distance gives infinity, which the cast and the cap turn into
        // 2000.
        if (duration == Integer.MIN_VALUE) {
            int absDx = Math.abs(dx);
            int absDy = Math.abs(dy);
            boolean horizontal = absDx > absDy;
            int containerSize = horizontal ? recyclerView.getWidth() : recyclerView.getHeight();
            float distanceRatio = (float)(horizontal ? absDx : absDy) / containerSize;
            duration = (int)((distanceRatio + 1.0F) * 300.0F);
            duration = Math.min(duration, 2000);
        }

        if (interpolator == null) {
            interpolator = RecyclerView.J0;
        }

        if (this.interpolator != interpolator) {
            this.interpolator = interpolator;
            this.scroller = new OverScroller(recyclerView.getContext(), interpolator);
        }

        this.lastX = this.lastY = 0;
        recyclerView.setScrollState(RecyclerView.SCROLL_STATE_SETTLING);
        this.scroller.startScroll(0, 0, dx, dy, duration);
        if (Build.VERSION.SDK_INT < 23) {
            this.scroller.computeScrollOffset();
        }

        this.scheduleNext();
    }

    @Override
    public final void run() {
        // Se ho cambiato layoutManager potrebbe essere ancora attivo? Verificare ...
        RecyclerView recyclerView = this.recyclerView;
        // cscData and recyclerView.t0 are the same array, so writes through either name go to the
        // same two slots.
        final int[] cscData = recyclerView.t0;
        if (recyclerView.o == null) {
            recyclerView.removeCallbacks(this);
            this.scroller.abortAnimation();
        }
        else {
            // postPending starts clear and dispatchingLayout is set, so scheduleNext calls made
            // during this frame collapse into the single repost at the end.
            this.postPending=false;
            this.dispatchingLayout=true;
            recyclerView.p();
            OverScroller scroller = this.scroller;
            // Returns false once the scroll has ended; the frame then skips to the smooth-scroller
            // and repost handling below.
            if (scroller.computeScrollOffset()) {
                int fx = scroller.getCurrX();
                int fy = scroller.getCurrY();
                int dx = fx - this.lastX;
                int dy = fy - this.lastY;
                int horizontalConsumed = 0;
                int verticalConsumed = 0;
                this.lastX = fx;
                this.lastY = fy;

                horizontalConsumed = RecyclerView.o(dx, recyclerView.I, recyclerView.K, recyclerView.getWidth());
                verticalConsumed = RecyclerView.o(dy, recyclerView.J, recyclerView.L, recyclerView.getHeight());

                // t0 is zeroed before each call that writes into it, so values from an earlier
                // call are never subtracted.
                recyclerView.t0[0] = 0;
                recyclerView.t0[1] = 0;
                // When u returns true, the amounts it wrote into t0 are taken off the remaining
                // deltas.
                if (recyclerView.u(horizontalConsumed, verticalConsumed, recyclerView.t0, null, 1)) {
                    horizontalConsumed -= recyclerView.t0[0];
                    verticalConsumed -= recyclerView.t0[1];
                }

                if (recyclerView.getOverScrollMode() != View.OVER_SCROLL_NEVER) {
                    recyclerView.n(horizontalConsumed, verticalConsumed);
                }

                int consumedX = 0;
                int consumedY = 0;
                // Only with recyclerView.n set does the view move itself through e0, which writes
                // what it consumed into t0. From here on, horizontalConsumed and verticalConsumed
                // hold what is still left.
                if (recyclerView.n != null) {
                    recyclerView.t0[0] = 0;
                    recyclerView.t0[1] = 0;

                    // Finalmente faccio il mio scorrimento
                    recyclerView.e0(horizontalConsumed, verticalConsumed, recyclerView.t0);
                    consumedX = recyclerView.t0[0];
                    consumedY = recyclerView.t0[1];
                    horizontalConsumed -= consumedX;
                    verticalConsumed -= consumedY;

                    SmoothScroller smoothScroller = recyclerView.o.e;
                    // For a smooth scroller with e set and d clear, a count of 0 from h0.b() calls
                    // i(). Otherwise a value of a at or beyond the count is clamped to count - 1
                    // (count 10 and a 12 gives 9), and g then gets this frame's consumed amounts.
                    if (smoothScroller != null && !smoothScroller.d && smoothScroller.e) {
                        int newX = recyclerView.h0.b();
                        if (newX == 0) {
                            smoothScroller.i();
                        } else if (smoothScroller.a >= newX) {
                            smoothScroller.a = newX - 1;
                            smoothScroller.g(consumedX,consumedY);
                        } else {
                            smoothScroller.g(consumedX,consumedY);
                        }
                    }
                }

                if (!recyclerView.q.isEmpty()) {
                    recyclerView.invalidate();
                }

                // Zeroed through the alias so v reports from empty slots; what v writes there is
                // taken off the leftover.
                cscData[0] = 0;
                cscData[1] = 0;

                recyclerView.v(consumedX, consumedY, horizontalConsumed, verticalConsumed, null, 1, cscData);
                int unconsumedX = horizontalConsumed - cscData[0];
                int unconsumedY = verticalConsumed - cscData[1];
                boolean scrolledByMe = consumedX != 0 || consumedY != 0;
                if (scrolledByMe) {
                    recyclerView.w(consumedX, consumedY);
                }

                if(!RecyclerView.d(recyclerView))  recyclerView.invalidate();

                // For example, X at its final position with Y leaving 12 unconsumed is done, while
                // X final with Y mid-way and no leftover keeps going.
                boolean finishedX = scroller.getCurrX() == scroller.getFinalX();
                boolean finishedY = scroller.getCurrY() == scroller.getFinalY();
                // done when the scroller has ended or each axis is at its end or has leftover distance
                boolean doneScrolling = scroller.isFinished() || (finishedX || unconsumedX != 0) && (finishedY || unconsumedY != 0);
                SmoothScroller smoothScroller = recyclerView.o.e;
                // Continues while the scroll is not done or a smooth scroller has d set.
                // scheduleNext only sets postPending here, since dispatchingLayout is still true.
                if (smoothScroller != null && smoothScroller.d || !doneScrolling) {
                    this.scheduleNext();
                    GapWorker gapWorker = recyclerView.f0;
                    if (gapWorker != null) {
                        gapWorker.a(recyclerView, consumedX, consumedY);
                    }
                } else {
                    if (recyclerView.getOverScrollMode() != View.OVER_SCROLL_NEVER) {
                        // Each axis's leftover sign gives the direction and the scroller's current
                        // speed gives the magnitude. For example, unconsumedY -8 at speed 1200
                        // gives velY -1200, and velX stays 0 when nothing is left on X.
                        final int vel = (int) scroller.getCurrVelocity();

                        int velX = 0;
                        if (unconsumedX < 0) {
                            velX = -vel;
                        } else if (unconsumedX > 0) {
                            velX = vel;
                        }

                        int velY = 0;
                        if (unconsumedY < 0) {
                            velY = -vel;
                        } else if (unconsumedY > 0) {
                            velY = vel;
                        }

                        // Each of I, K, J and L gets the velocity's magnitude through onAbsorb,
                        // and only when its isFinished reports true.
                        if (velX < 0) {
                            recyclerView.y();
                            if (recyclerView.I.isFinished()) {
                                recyclerView.I.onAbsorb(-velX);
                            }
                        } else if (velX > 0) {
                            recyclerView.z();
                            if (recyclerView.K.isFinished()) {
                                recyclerView.K.onAbsorb(velX);
                            }
                        }

                        if (velY < 0) {
                            recyclerView.A();
                            if (recyclerView.J.isFinished()) {
                                recyclerView.J.onAbsorb(-velY);
                            }
                        } else if (velY > 0) {
                            recyclerView.x();
                            if (recyclerView.L.isFinished()) {
                                recyclerView.L.onAbsorb(velY);
                            }
                        }

                        if (velX != 0 || velY != 0) {
                            WeakHashMap viewMap = ViewCompat.a;
                            recyclerView.postInvalidateOnAnimation();
                        }
                    }

                    if (RecyclerView.H0) {
                        // reset the cached positions
                        ViewInfoCache viewInfoCache = recyclerView.g0;
                        int[] vioCPositionsToExclude = (int[]) viewInfoCache.d;
                        if (vioCPositionsToExclude != null) {
                            Arrays.fill(vioCPositionsToExclude, -1);
                        }
                        viewInfoCache.c = 0;
                    }
                }
            }
            // Runs whether or not the scroller advanced this frame, so a smooth scroller with d
            // set still gets g(0, 0).
            SmoothScroller smoothScroller = recyclerView.o.e;
            if (smoothScroller != null && smoothScroller.d) {
                smoothScroller.g(0, 0);
            }

            this.dispatchingLayout=false;

            // A request made during this frame reposts once, replacing any pending callback;
            // otherwise the view goes idle and l0(1) is called.
            if (this.postPending) {
                recyclerView.removeCallbacks(this);
                WeakHashMap viewMap = ViewCompat.a;
                recyclerView.postOnAnimation(this);
            } else {
                recyclerView.setScrollState(RecyclerView.SCROLL_STATE_IDLE);
                recyclerView.l0(1);
            }
        }
    }

}
