/*
 * Solves a damped spring in closed form: update takes a position, a velocity and elapsed
 * milliseconds and returns the position and velocity after that time, moving toward finalPosition.
 * The roots or the damped frequency are computed once, on the first update, so later changes to
 * angularFrequency or dampingRatio do not reach them. The returned MotionState is one shared
 * object that each call overwrites.
 */
package animation;

public final class SpringAnimation {

    /**
     * Double.MAX_VALUE means unset; the first update throws until a real target is given.
     */
    public double finalPosition = Double.MAX_VALUE;

    public final MotionState result = new MotionState();

    /**
     * Defaults: an angular frequency of sqrt(1500), about 38.73 rad/s, and a damping ratio of 0.5,
     * which takes the underdamped branch.
     */
    public double angularFrequency = Math.sqrt(1500f);

    public double dampingRatio = 0.5f;

    public boolean solved = false;
    public double dampedFrequency;
    public double dampedRootNeg;
    public double dampedRootPos;
    // rest thresholds checked by the frame loop
    public double velocity;
    public double offset;

    public SpringAnimation(float finalPosition) {
        this.finalPosition = finalPosition;
    }

    public SpringAnimation() {
    }

    public final MotionState update(double lastPosition, double lastVelocity, long timeElapsed) {
        // A damping ratio of exactly 1 computes nothing here, since the critically damped branch
        // needs only angularFrequency.
        if (!solved) {
            if (finalPosition == Double.MAX_VALUE) {
                throw new IllegalStateException("Error: Final position of the spring must be set"
                        + " before the animation starts");
            }
            if (dampingRatio > 1) {
                dampedRootPos =
                        angularFrequency
                                * (-dampingRatio
                                + Math.sqrt(dampingRatio * dampingRatio - 1));
                dampedRootNeg =
                        angularFrequency
                                * (-dampingRatio
                                - Math.sqrt(dampingRatio * dampingRatio - 1));
            } else if (dampingRatio >= 0 && dampingRatio < 1) {
                dampedFrequency =
                        angularFrequency * Math.sqrt(1 - dampingRatio * dampingRatio);
            }
            solved = true;
        }
        // Elapsed milliseconds become seconds (16 ms gives 0.016), and the position is taken
        // relative to the target so the solution settles at 0 before the target is added back.
        double deltaT = timeElapsed / 1000d;
        lastPosition -= finalPosition;
        double currentPosition;
        double currentVelocity;
        // Overdamped: there are two real roots, and a and b are fitted so that position and
        // velocity at time 0 match the inputs.
        if (dampingRatio > 1) { // over damping
            double a = (lastVelocity - dampedRootPos * lastPosition) / (dampedRootNeg
                    - dampedRootPos);
            double b = lastPosition - a;
            currentPosition =
                    a * Math.pow(Math.E, dampedRootNeg * deltaT)
                            + b * Math.pow(Math.E, dampedRootPos * deltaT);
            currentVelocity =
                    a * dampedRootNeg * Math.pow(Math.E, dampedRootNeg * deltaT)
                            + b * dampedRootPos * Math.pow(Math.E, dampedRootPos * deltaT);
        } else if (dampingRatio == 1) { // critically damped
            double c1 = lastPosition;
            double c2 = lastVelocity + angularFrequency * lastPosition;
            currentPosition =
                    Math.pow(Math.E, -angularFrequency * deltaT) * (c1 + c2 * deltaT);
            currentVelocity =
                    -angularFrequency
                            * Math.pow(Math.E, -angularFrequency * deltaT)
                            * (c1 + c2 * deltaT)
                            + Math.pow(Math.E, -angularFrequency * deltaT) * (c2);
        } else {
            // Underdamped: the motion is a decaying oscillation, and with the defaults the damped
            // frequency is 38.73 times sqrt(0.75), about 33.54.
            double dampedFreq = dampedFrequency;

            double c1 = lastPosition;
            double c2 = (lastVelocity + dampingRatio * angularFrequency * lastPosition) * (1.0 / dampedFreq);
            currentPosition =
                    Math.pow(Math.E, -dampingRatio * angularFrequency * deltaT)
                            * (c1 * Math.cos(dampedFreq * deltaT) + c2 * Math.sin(dampedFreq * deltaT));
            currentVelocity = -angularFrequency * currentPosition * dampingRatio
                    + Math.pow(Math.E, -dampingRatio * angularFrequency * deltaT) * (-dampedFreq
                    * c1 * Math.sin(dampedFreq * deltaT) + dampedFreq * c2 * Math.cos(
                            dampedFreq * deltaT));
        }
        currentPosition = currentPosition + finalPosition;
        result.value = (float) currentPosition;
        result.velocity = (float) currentVelocity;
        return result;
    }
}
