package doc.freelance.droid.com.dokumenty.RestHours;

/**
 * One day's work and rest hours for one vessel entry, keyed by a dd-MM-yyyy string. hasErrors and
 * errorMessage are meant to change together, as RestEntry.loadDayStatus sets both.
 */
public class VesselDay{
    private int id;
    private int vesselId;
    private String dateString;
    private float workHours;
    private float restHours;
    private String comment;
    private String errorMessage;
    private boolean hasErrors;

    /**
     * Basic constructor
     * @param id Database id integer
     * @param vesselId Database vesselhours id integer
     * @param dateString Date to which the data in this object pertains to
     * @param workHours work hours registered on the date format dd-MM-yyyy
     * @param restHours rest hours registered on the date format dd-MM-yyyy
     * @param comment User comment on date
     * @param errorMessage Only set if hasErrors is true, otherwise null
     * @param hasErrors If any of associated ranges have errors
     */
    public VesselDay(int id, int vesselId, String dateString, float workHours, float restHours, String comment,
                     String errorMessage, boolean hasErrors)
    {
        this.id = id;
        this.vesselId = vesselId;
        this.dateString = dateString;
        this.workHours = workHours;
        this.restHours = restHours;
        this.comment = comment;
        this.errorMessage = errorMessage;
        this.hasErrors = hasErrors;
    }

    /**
     * Basic constructor with id set to 0
     * @param vesselId Database vesselhours id integer
     * @param dateString Date to which the data in this object pertains to
     * @param workHours work hours registered on the date format dd-MM-yyyy
     * @param restHours rest hours registered on the date format dd-MM-yyyy
     * @param comment User comment on date
     * @param errorMessage Only set if hasErrors is true, otherwise null
     * @param hasErrors If any of associated ranges have errors
     */
    public VesselDay(int vesselId, String dateString, float workHours, float restHours, String comment,
                     String errorMessage, boolean hasErrors)
    {
        this.id = 0;
        this.vesselId = vesselId;
        this.dateString = dateString;
        this.workHours = workHours;
        this.restHours = restHours;
        this.comment = comment;
        this.errorMessage = errorMessage;
        this.hasErrors = hasErrors;
    }

    @Override
    public String toString() {
        return "VesselDay{" +
                "id=" + id +
                ", vesselId=" + vesselId +
                ", dateString='" + dateString + '\'' +
                ", workHours=" + workHours +
                ", restHours=" + restHours +
                ", comment='" + comment + '\'' +
                ", errorMessage='" + errorMessage + '\'' +
                ", hasErrors='" + hasErrors + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object other){
        boolean result = false;
        if (this == other){
            result = true;
        } else if (other instanceof VesselDay) {
            VesselDay that = (VesselDay) other;
            // Equality covers id, vessel, date, hours and comment, but not errorMessage or
            // hasErrors, so revalidating a day keeps it equal to its earlier copy. dateString must
            // be non-null here and in hashCode. Float.compare treats NaN as equal to itself and
            // 0.0f as different from -0.0f.
            result = this.id == that.id
                    && this.vesselId == that.vesselId
                    && Float.compare(that.workHours, this.workHours) == 0
                    && Float.compare(that.restHours, this.restHours) == 0
                    && this.dateString.equals(that.dateString);

            // Null-safe comment match: two null comments are equal, but a null and a non-null
            // comment are not.
            if (result) {
                if (this.comment != null){
                    result = this.comment.equals(that.comment);
                } else if (that.comment != null){
                    result = false;
                }
            }
        }
        return result;
    }

    @Override
    public int hashCode(){
        // Hashes exactly the fields equals compares, so the error fields can change without moving
        // a day's hash.
        int result = id;
        result = 31 * result + vesselId;
        result = 31 * result + dateString.hashCode();
        // The != 0.0f test is also false for -0.0f, so both zeros hash to 0. That is allowed,
        // since equals already tells the two zeros apart.
        result = 31 * result + (workHours != 0.0f ? Float.floatToIntBits(workHours) : 0);
        result = 31 * result + (restHours != 0.0f ? Float.floatToIntBits(restHours) : 0);
        result = 31 * result + (comment != null ? comment.hashCode() : 0);
        return result;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getVesselId() {
        return vesselId;
    }

    public String getDateString() {
        return dateString;
    }

    public float getWorkHours() {
        return workHours;
    }

    public void setWorkHours(float workHours) {
        this.workHours = workHours;
    }

    public float getRestHours() {
        return restHours;
    }

    public void setRestHours(float restHours) {
        this.restHours = restHours;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment){
        this.comment = comment;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public boolean getHasErrors() {
        return hasErrors;
    }

    public void setHasErrors(boolean hasErrors) {
        this.hasErrors = hasErrors;
    }

}
