package app.qrcode.decode;

/**
 * What one pass of a mode decoder left: the finished segment, or no segment when the pass only
 * switched mode or stopped.
 */
final class SegmentStep {
    private final DecodedSegment segment;
    private final boolean finished;

    SegmentStep(boolean finished) {
        this(null, finished);
    }

    SegmentStep(DecodedSegment segment, boolean finished) {
        this.segment = segment;
        this.finished = finished;
    }

    DecodedSegment getSegment() {
        return segment;
    }

    boolean isFinished() {
        return finished;
    }
}
