/*
 * Draws a month grid in which each day cell can show up to three colored bars, one per roster
 * type, built from the app's rosters. The constructor loads the rosters, and populateLines turns
 * each roster's date range into per-day CellLine entries in linesByDate: a button label on the
 * start day, pieces of the roster name on later days, text that spills past the end date, and a
 * circle code on the end date. Each entry's int code names a bar and a style. getView looks up the
 * cell's date and applies that date's entries, in order, to the cell's views. The map is filled
 * only while it is empty, so a caller that keeps the map and passes it again gets no second fill.
 */
package doc.freelance.droid.com.dokumenty;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.roomorama.caldroid.CaldroidGridAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import hirondelle.date4j.DateTime;

public class CalendarAdapter extends CaldroidGridAdapter {
    /**
     * Owned by the caller and filled here on first construction, then read by getView; keys are
     * the midnight DateTime values built by parseDate.
     */
    private Map<DateTime,List<CellLine>> linesByDate;
    List<Roster> rosters;
    /**
     * Field initializers run after the super constructor returns, so these colors rely on the
     * inherited resources having been set there.
     */
    private int textColor = resources.getColor(R.color.caldroid_black);
    private int todayColor = resources.getColor(R.color.caldroid_light_red);
    private int disabledColor = resources.getColor(R.color.calendar_disabled_day);
    private int whiteColor = resources.getColor(R.color.white);
    private int blueColor = resources.getColor(R.color.calendar_roster_blue);
    private int orangeColor = resources.getColor(R.color.calendar_roster_orange);
    private int greenColor = resources.getColor(R.color.calendar_roster_green);

    public CalendarAdapter(Context context,  int month, int year,
    					   Map<String, Object> caldroidData,
    					   Map<String, Object> extraData,
    					   Map<DateTime,List<CellLine>> linesByDate) 
    {
        super(context, month, year, caldroidData, extraData);
        // Rosters must be loaded before populateLines, which iterates them.
        rosters = DocumentManager.getInstance(context).getRosters();
        this.linesByDate = linesByDate;
        populateLines();
    }

    private void populateLines() {
		if(linesByDate.isEmpty()) // only first time
		{
	    	for(Roster roster : rosters)
	    	{
	    		DateTime from = parseDate(roster.getDateFrom());
	    		DateTime to = parseDate(roster.getDateTill());
	    		if(from == null || to == null)
	    		{
	    			continue;
	    		}
	    		
                // With no flags this gives 2, 7 or 12, the codes rosterButtonLabel maps to the
                // type's button text for the start day.
                int line = lineIndex(roster,false,false,false);
	    		addLine(line, rosterButtonLabel(line), from);
	    		
	    		String content = roster.getName();
	    		String firstText;
	    		boolean lastLine;
	    		boolean firstLine;
	    		// first line
	    		if(content != null && content.length() <=4) 
	    		{
	    			// A name of four chars or fewer fits whole on the second day, and both flags
	    			// mark the text as finished.
	    			firstText = ":" + content;
	    			content = "";
	    			lastLine = true;
	    			firstLine = true;
	    		}
	    		else if(content != null)
	    		{
	    			// Longer names put four chars after the colon on the second day and five on
	    			// each later day.
	    			firstText = ":" + content.substring(0, 4);
	    			content = content.substring(4);
	    			lastLine = false;
	    			firstLine = false;
	    		}
	    		else
	    		{
	    			// With no name, content stays null, so every later day gets a blank piece with
	    			// lastLine set.
	    			firstText = "";
	    			lastLine = false;
	    			firstLine = false;
	    		}
	    		
	    		// second line
	    		DateTime temp = from.plus(0,0,1, 0,0,0,0, DateTime.DayOverflow.FirstDay);
	    		// A one-day roster ends here: its name is written as past-end text from the next
	    		// day on, and the continue also skips the end circle.
	    		if(notAfter(temp,to) == false)
	    		{
	    			addTextLines(temp, firstText + content, roster);
	    			continue;
	    		}
                // Day two ranks 2 for a short name and 1 for a long one, which gives a Ship 3
                // (left-aligned) or 2 (centered).
                line = lineIndex(roster,lastLine,firstLine,false);
                addLine(line, firstText, temp);
	    		temp = temp.plus(0,0,1, 0,0,0,0, DateTime.DayOverflow.FirstDay);
	    		
	    		
	    		// third line and more
	    		while(notAfter(temp,to))
	    		{
	    			String piece;
	    			// Example: a three-day Ship roster named "Atlantic" gets the ship label (2) on
	    			// day one, ":Atla" (2) on day two, "ntic" (3) on day three, and then the end
	    			// circle 20 on day three.
	    			if(content != null && !content.isEmpty())
	    			{
	    				if(content.length() <= 5)
	    				{
	    					// Setting firstLine on the last piece keeps every remaining day at
	    					// rank 2, because lineIndex checks firstLine before lastLine.
	    					firstLine = true;
	    					piece = content;
	    					content = "";
	    				}
	    				else
	    				{
	    					piece = content.substring(0, 5);
	    					content = content.substring(5);
	    				}
	    			}
	    			else
	    			{
	    				piece = "";
	    				// lastLine changes the rank only while firstLine is still false, which
	    				// leaves a plain bar (rank 0) with no text.
	    				lastLine = true;
	    			}
	    			
	    			line = lineIndex(roster,lastLine,firstLine,false);
		    		addLine(line, piece, temp);
		    		temp = temp.plus(0,0,1, 0,0,0,0, DateTime.DayOverflow.FirstDay);
	    		}
	    		
	    		// lastLine is still false when the range ran out before the text did; the
	    		// remainder then continues after the end date. If the last piece landed exactly on
	    		// the end day, content is empty and nothing is added.
	    		if(lastLine == false)
	    		{
	    			addTextLines(temp,content,roster);
	    		}
	    		// This is added after the end day's bar entry, so getView applies the circle last
	    		// on that date.
	    		addRosterCircle(roster.getType(), to);


	    	}
	    }
	}
    /**
     * The comparison is inclusive, so the end day itself still gets a line.
     */
    private boolean notAfter(DateTime temp, DateTime to) {
        return temp.lteq(to);
	}
    /**
     * Flags are ranked: pastEnd with firstLine gives 4, pastEnd alone 3, firstLine 2, lastLine
     * 0, and no flag 1. Ship adds 1, Course adds 6 and Other adds 11. For example, a Course line
     * with only pastEnd is 3 + 6 = 9. A type that matches no case gives 0, which getView
     * ignores.
     */
    public int lineIndex(Roster roster, boolean lastLine, boolean firstLine, boolean pastEnd)
    {
        int res = 0;
        int type = 1;

        // firstLine is tested before lastLine, so when both are true the rank is 2, not 0.
        if(pastEnd == true && firstLine == true)
            type = 4;
        else if(pastEnd == true)
            type = 3;
        else if(firstLine == true)
            type = 2;
        else if(lastLine == true)
            type = 0;

        switch (roster.getType())
        {
            case Ship:
                res = type + 1;
                break;
            case Course:
                res = type + 6;
                break;
            case Other:
                res = type + 11;
                break;
        }

        return res;
    }
    /**
     * Only the no-flag codes from lineIndex have a label; any other code gives an empty string.
     */
    private String rosterButtonLabel(int line)
    {
        String res = "";
        switch (line)
        {
            case 2:
                res = resources.getString(R.string.roster_button_ship);
                break;
            case 7:
                res = resources.getString(R.string.roster_button_course);
                break;
            case 12:
                res = resources.getString(R.string.roster_button_other);
                break;
        }

        return res;
    }
    /**
     * Writes the text five chars per day, starting at from, with the pastEnd code (4, 9 or 14).
     * The final piece of five chars or fewer uses the next code (5, 10 or 15). Example: a 7-char
     * Course remainder puts 5 chars as 9 on the first day and 2 chars as 10 on the next. Null or
     * empty content adds nothing.
     */
    private void addTextLines(DateTime from, String content, Roster roster) {

        int line = lineIndex(roster,false,false,true);
        DateTime temp = from;

        while(content != null && !content.isEmpty())
        {
            if(content.length() <= 5)
            {
                // last part of the text
                addLine(line + 1, content, temp);
                break;
            }
            else
            {
                addLine(line, content.substring(0, 5), temp);
            }

            content = content.substring(5);
            temp = temp.plus(0, 0, 1, 0, 0, 0, 0, DateTime.DayOverflow.FirstDay);
        }
    }

	/**
	 * Expects day/month/year separated by slashes, and parts after the third are ignored. A null
	 * string fails on the array access and, like missing or non-numeric parts, is logged and
	 * returns null, which populateLines skips.
	 */
	private DateTime parseDate(String stringDate)
	{
		DateTime date = null;
		String[] separated = null;
		if(stringDate != null) separated = stringDate.split("/");
		
		int year;
		int month;
		int day;
		try {
			year = Integer.parseInt(separated[2]);
			month = Integer.parseInt(separated[1]);
			day = Integer.parseInt(separated[0]);
		}
		catch (Exception e) {
			Log.e("Dokumenty","Exception parsing " + stringDate + " continue to next roaster");
			e.printStackTrace();
			return date;
		} 
		// All time units are zero, so the key is a plain midnight value.
		date = new DateTime(year, month, day, 0, 0, 0, 0);
		
		return date;
	}	
	
	/**
	 * Appends to the date's list and creates the list on first use. getView applies entries in
	 * insertion order, so a later line on the same bar overwrites an earlier line's text. Finding
	 * the list depends on DateTime equality. The put is only needed for a new list.
	 */
	public void addLine(int line, String lineContent, DateTime date)
	{
		List<CellLine> lines = linesByDate.get(date);
		if(lines == null)
		{
			// create new list
			lines = new ArrayList<CalendarAdapter.CellLine>(3);				
		}
		
		// add line to list
		lines.add(new CellLine(lineContent, line));
		linesByDate.put(date, lines);
	}
	
	/**
	 * Codes 20, 30 and 40 select the circle drawable in getView; a type that matches no case
	 * leaves 0, which getView ignores.
	 */
	private void addRosterCircle(Roster.RosterType type, DateTime date) 
	{
		int circleId = 0;
		switch (type) 
		{
		case Ship:
			circleId = 20;
			break;
		case Course:
			circleId = 30;
			break;
		case Other:
			circleId = 40;
			break;
		}
		List<CellLine> lines = linesByDate.get(date);
		// Only adds to an existing list, so a circle never creates a date entry by itself.
		if(lines != null)
		{
			lines.add(new CellLine("", circleId));
			linesByDate.put(date, lines);
		}
	}	

	/**
	 * One drawing instruction for a day: type is a bar code from lineIndex or addTextLines (1 to
	 * 15) or a circle code (20, 30 or 40).
	 */
	public class CellLine
	{
		String text;
		int type;

		public CellLine(String text, int type) {
			super();
			this.text = text;
			this.type = type;
		}
		public String getText() {
			return text;
		}
		public int getType() {
			return type;
		}

	}
	
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
        // The view holder is kept in the tag so a recycled cell skips the findViewById lookups.
        View cellView = convertView;
        CellViews views;
        if (convertView == null) 
        {
            cellView = localInflater.inflate(R.layout.calendar_cell, parent,
                    false);
        	
        	views = new CellViews();
        	views.dayNumber = (TextView) cellView
            				.findViewById(R.id.calendar_cell_day_number);
            views.blueLine = (TextView) cellView
    						.findViewById(R.id.calendar_cell_line_blue);
            views.greenLine = (TextView) cellView
    						.findViewById(R.id.calendar_cell_line_green);
            views.orangeLine = (TextView) cellView
    						.findViewById(R.id.calendar_cell_line_orange);
    			
	        cellView.setTag(views);
	    }
	    else
	    {
	    	// A recycled cell hides its lines and clears their text first, because the cases below
	    	// only ever make lines visible and some show them without setting a text.
	    	views = (CellViews) cellView.getTag();
	    	// hide lines
	    	views.blueLine.setVisibility(View.INVISIBLE);
			views.orangeLine.setVisibility(View.INVISIBLE);
			views.greenLine.setVisibility(View.INVISIBLE);
			views.blueLine.setText("");
			views.orangeLine.setText("");
			views.greenLine.setText("");
	    }
        
    	DateTime date = datetimeList.get(position);
        
        String day = String.valueOf(date.getDay());
		views.dayNumber.setText(day);
		views.dayNumber.setTextColor(textColor);
        
		// set cell color style
		styleCell(cellView,views);
		
    	// Today's color and the out-of-month colors are set after styleCell so they win; the
    	// out-of-month check runs last and overrides today's color.
    	if(date.equals(getToday()))
    	{
    		// color for today 
    		views.dayNumber.setTextColor(todayColor);
    	}
    	if(date.getMonth().intValue() != month)
    	{
    		// outside of calendar month 
    		cellView.setBackgroundColor(disabledColor);
    		views.dayNumber.setTextColor(whiteColor);
    	}
        	
		// show the lines stored for this date
		List<CellLine> lines = linesByDate.get(date);
		if(lines != null)
		{
			// Entries apply in list order, so an end circle added last replaces the bar color set
			// by styleCell with its drawable.
			for (CellLine cellLine : lines) 
			{	
				switch (cellLine.getType()) 
				{
					// Codes 1, 6 and 11 only show the bar and set no text.
					case 1:
						views.blueLine.setVisibility(View.VISIBLE);
						break;
					case 2:
						views.blueLine.setVisibility(View.VISIBLE);
						views.blueLine.setText(cellLine.getText());
						views.blueLine.setGravity(Gravity.CENTER_HORIZONTAL);
						// The text shrinks only for the start-day label, since code 2 also carries
						// centered name pieces.
						if(cellLine.getText().equals(resources.getString(R.string.roster_button_ship)))
                        {
                            views.blueLine.setTextSize(11);
                        }
						break;
					case 3:
						views.blueLine.setVisibility(View.VISIBLE);
						views.blueLine.setText(cellLine.getText());
						views.blueLine.setGravity(Gravity.LEFT);
						break;
					case 4:
						views.blueLine.setVisibility(View.VISIBLE);
						// Past-end codes (4, 5, 9, 10, 14, 15) draw on white in the day text
						// color; 4, 9 and 14 center the text, and 5, 10 and 15 align it left.
						views.blueLine.setBackgroundColor(whiteColor);
						views.blueLine.setText(cellLine.getText());
						views.blueLine.setTextColor(textColor);
						views.blueLine.setGravity(Gravity.CENTER_HORIZONTAL);
						break;
					case 5:
						views.blueLine.setVisibility(View.VISIBLE);
						views.blueLine.setText(cellLine.getText());
						views.blueLine.setTextColor(textColor);
						views.blueLine.setBackgroundColor(whiteColor);
						views.blueLine.setGravity(Gravity.LEFT);
						break;
					case 6:
						views.orangeLine.setVisibility(View.VISIBLE);
						break;
					case 7:
						views.orangeLine.setVisibility(View.VISIBLE);
						views.orangeLine.setText(cellLine.getText());
						views.orangeLine.setGravity(Gravity.CENTER);
						if(cellLine.getText().equals(resources.getString(R.string.roster_button_course)))
                        {
                            views.orangeLine.setTextSize(11);
                        }
						break;
					case 8:
						views.orangeLine.setVisibility(View.VISIBLE);
						views.orangeLine.setText(cellLine.getText());
						views.orangeLine.setGravity(Gravity.LEFT);
						break;
					case 9:
						views.orangeLine.setVisibility(View.VISIBLE);
						views.orangeLine.setBackgroundColor(whiteColor);
						views.orangeLine.setText(cellLine.getText());
						views.orangeLine.setTextColor(textColor);
						views.orangeLine.setGravity(Gravity.CENTER_HORIZONTAL);
						break;
					case 10:
						views.orangeLine.setVisibility(View.VISIBLE);
						views.orangeLine.setText(cellLine.getText());
						views.orangeLine.setTextColor(textColor);
						views.orangeLine.setBackgroundColor(whiteColor);
						views.orangeLine.setGravity(Gravity.LEFT);
						break;
					case 11:
						views.greenLine.setVisibility(View.VISIBLE);
						break;
					case 12:
						views.greenLine.setVisibility(View.VISIBLE);
						views.greenLine.setText(cellLine.getText());
						views.greenLine.setGravity(Gravity.CENTER);
						break;
					case 13:
						views.greenLine.setVisibility(View.VISIBLE);
						views.greenLine.setText(cellLine.getText());
						views.greenLine.setGravity(Gravity.LEFT);
						break;
					case 14:
						views.greenLine.setVisibility(View.VISIBLE);
						views.greenLine.setBackgroundColor(whiteColor);
						views.greenLine.setText(cellLine.getText());
						views.greenLine.setTextColor(textColor);
						views.greenLine.setGravity(Gravity.CENTER_HORIZONTAL);
						break;
					case 15:
						views.greenLine.setVisibility(View.VISIBLE);
						views.greenLine.setText(cellLine.getText());
						views.greenLine.setTextColor(textColor);
						views.greenLine.setBackgroundColor(whiteColor);
						views.greenLine.setGravity(Gravity.LEFT);
						break;
					case 20: // blue circle
						views.blueLine.setVisibility(View.VISIBLE);
						views.blueLine.setBackgroundResource(R.drawable.ship_circle);
						break;
					case 30: // orange circle
						views.orangeLine.setVisibility(View.VISIBLE);
						views.orangeLine.setBackgroundResource(R.drawable.course_circle);
						break;
					case 40: // green circle
						views.greenLine.setVisibility(View.VISIBLE);
						views.greenLine.setBackgroundResource(R.drawable.other_circle);
						break;
				}
			}
		}
    	    
	    return cellView;
    }

	private void styleCell(View cellView, CellViews views) 
	{
		
		// background colors
		views.blueLine.setBackgroundColor(blueColor);
		views.orangeLine.setBackgroundColor(orangeColor);
		views.greenLine.setBackgroundColor(greenColor);

        cellView.setBackgroundResource(defaultCellBackgroundRes);		
	}

	/**
	 * View holder stored as each cell's tag.
	 */
	static class CellViews
    {
    	TextView dayNumber;
    	TextView blueLine;
    	TextView greenLine;
    	TextView orangeLine;
    }

}
