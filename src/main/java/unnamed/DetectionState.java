/*
 * Mutable record of one detection tied to an owner LayoutNode, with per-feature LayoutNode fields,
 * contours, confidence and tracking flags; only owner, aligned and frontal are fixed at
 * construction.
 */
package unnamed;

import java.util.ArrayList;

public final class DetectionState
{
	public final LayoutNode owner;
	public final boolean aligned;
	public final boolean frontal;

	public boolean lost;
	public boolean visible;
	public boolean tracking;

	public int frameIndex;
	public float confidence=0;

	public ArrayList contours;

    public LayoutNode nose;
    public LayoutNode mouth;

    public LayoutNode leftEye;
    public LayoutNode rightEye;

    public LayoutNode leftEar;
    public LayoutNode rightEar;

	public int trackingCount;
	public boolean predicted;


	public DetectionState
		( final LayoutNode owner_, final int rotation_, final boolean front_)
	{
		owner=owner_;
		// Any non-zero rotation, such as 90, sets aligned; 0 clears it.
		aligned=rotation_!=0;
		frontal=front_;
	}// TERMINE COSTRUTTORE
}
