/*
 * Holds one appraisal record: its id, name, issue date string, comment, score and an array of file
 * paths. Equality and the hash use the id alone, and an id of -1, set by the no-argument
 * constructor, never equals another object. Natural ordering parses both issue dates as
 * dd/MM/yyyy; if either date fails to parse, or the other object is not an Appraisal, compareTo
 * returns 0, so the two compare as equal.
 */
package doc.freelance.droid.com.dokumenty.appraisal;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;

public class Appraisal implements Comparable{

    private int id;
    private String name;
    private String issueDate;
    private String comment;
    /**
     * Package-private, unlike the other fields.
     */
    int score;
    private String[] paths;

    /**
     * Sets id to -1 with empty strings and a score of 0; paths stays null.
     */
    public Appraisal() {
        id = -1;
        name = "";
        issueDate = "";
        comment = "";
        score = 0;
    }

    public Appraisal(int id, String name, String date, String comment, String[] paths, int score) {
        this.id = id;
        this.name = name;
        this.issueDate = date;
        this.comment = comment;
        this.paths = paths;
        this.score = score;
    }

    /**
     * Every other field keeps its default value, so name, issueDate and comment are null.
     */
    public Appraisal(int id){
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIssueDate() {
        return issueDate;
    }

    /**
     * Writes issueDate.
     */
    public void setDate(String date) {
        this.issueDate = date;
    }

    public String getComment() {
        return comment;
    }

    /**
     * Writes the comment field.
     */
    public void setNote(String comment) {
        this.comment = comment;
    }

    public String[] getPaths() {
        return paths;
    }

    public void setPaths(String[] paths){
        this.paths = paths;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    /**
     * Returns null when this record's paths field is null; otherwise it joins the array passed in
     * and puts ';' after every element, so {a, b} gives "a;b;".
     */
    public String joinPaths(String[] paths){
        String result;
        if(this.paths == null){
            result = null;
        }else{
            StringBuilder stringBuilder = new StringBuilder();
            for (String path : paths){
                stringBuilder.append(path);
                stringBuilder.append(";");
            }
            result = stringBuilder.toString();
        }
        return result;
    }


    @Override
    public String toString() {
        return "Appraisal{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", issueDate='" + issueDate + '\'' +
                ", comment='" + comment + '\'' +
                ", paths=" + Arrays.toString(paths) +
                ", score=" + score +
                '}';
    }

    @Override
    public boolean equals(Object other){
        boolean result = true;
        if(this == other){
            return true;
        } else if (!(other instanceof Appraisal)) {
            result =  false;
        }else {
            Appraisal that = (Appraisal) other;
            // A record with id -1 is unequal even to another -1 record; only the identity check
            // above can make it equal.
            if(this.id == -1){
                result = false;
            }
            else if(this.id != that.id) result = false;
        }
        return result;
    }

    @Override
    public int hashCode(){
        // equals compares ids only, so the hash is the id alone.
        return id;
    }

    @Override
    public int compareTo(Object other) {
        int result = 0;
        try{
            Appraisal that = (Appraisal) other;
            // A new formatter is built on every call, and its pattern fixes the expected date
            // layout.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

            try {
                result = sdf.parse(this.issueDate).compareTo(sdf.parse(that.getIssueDate()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }catch (ClassCastException e){
            e.printStackTrace();
        }
        return result;
    }
}
