/*
 * A mutable record of one ad position request, filled through setters and public fields and read
 * by StatisticsReporter when it builds an event's JSON. The score and source fields are
 * package-private, so the reporter in this package reads them directly. Nothing is validated;
 * every field starts at zero or null until it is set.
 */
package unnamed;

/**
 * The statistics of an ad position's request: its best ad score, its times and its error, as StatisticsReporter
 * reports them.
 */
public class StatisticsBean {
    /**
     * This is not what fillCommon sends; it puts positionId as position_id.
     */
    public String adPositionId;
    /** The ad handler's position */
    public String positionId;
    public String errorMessage;
    public String errorSource;
    public String sessionId;
    /** How long the config request took, in ms */
    public long requestDuration;

    /**
     * maxAdScore and maxAdSource go out as max_ad_score and max_ad_source, and the reported pair
     * as reported_ad_score and reported_ad_source. An unset score is 0.0 and an unset source is
     * null.
     */
    double maxAdScore;
    double reportedAdScore;
    String maxAdSource;
    String reportedAdSource;
    private int handlerHash;
    private long startTime;
    private long endTime;
    private String stage;
    /**
     * Stays 0 until set, so 0 also stands for no error code recorded.
     */
    private int errorCode;
    private int reportType;

    public void setMaxAdScore(double maxAdScore) {
        this.maxAdScore = maxAdScore;
    }

    public void setReportedAdScore(double reportedAdScore) {
        this.reportedAdScore = reportedAdScore;
    }

    public void setMaxAdSource(String maxAdSource) {
        this.maxAdSource = maxAdSource;
    }

    public void setReportedAdSource(String reportedAdSource) {
        this.reportedAdSource = reportedAdSource;
    }

    public int getHandlerHash() {
        return handlerHash;
    }

    public void setHandlerHash(int handlerHash) {
        this.handlerHash = handlerHash;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /** The end time less the start time */
    public long getDuration() {
        // A plain difference: start 1000 and end 1350 give 350. Both times must come from the same
        // clock. An end that was never set is 0, which gives a negative duration.
        return endTime - startTime;
    }

    public String getStage() {
        return stage;
    }

    public void setStage(String stage) {
        this.stage = stage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * errorMessage, errorSource and sessionId have getters but no setters; they are set through
     * their public fields.
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    public String getErrorSource() {
        return errorSource;
    }

    public String getSessionId() {
        return sessionId;
    }

    public int getReportType() {
        return reportType;
    }

    public void setReportType(int reportType) {
        this.reportType = reportType;
    }
}
