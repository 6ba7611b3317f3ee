/*
 * Draws a grid of half-hour blocks over a clock image and lets the user switch them on and off by
 * touch. A touch point is divided into a column and a row, stored in checkList as row*12+column,
 * and turned into a filled RectF in rectList, which onDraw paints. updateHours turns the number of
 * stored positions into work and rest hour strings. addRanges loads a day's Range list as
 * positions and makes them the initialPositions baseline, commit moves that baseline to the
 * current positions, and notifyCallback reports through ClockCallback whether the positions differ
 * from it. Every pixel value is scaled by the static hoursScaleX and hoursScaleY of
 * RestHoursDaysFragment.
 */
package doc.freelance.droid.com.dokumenty.RestHours;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import doc.freelance.droid.com.dokumenty.R;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

/**
 * klasa rysująca belkę w zegarze podczas dodawania przerw
 */

public class ClockImage extends ImageView {

    // tu zapisuję wspolrzedne (x1,y1,x2,y2) prostokątów
    public Set<RectF> rectList = null;

    // roboczy - wykorzystywany w onDown
    RectF touchRect = null;

    // lista pozycji (półgodzin), z których liczone są wspolrzedne rect-ów
    public Set<Integer> checkList = null;

    // godziny przechowuję do przekazania przez callBack
    String workHours = "0";
    /**
     * Both hour values are kept as text because onHoursChanged passes text; getWorkHours and
     * getRestHours parse them back to float, and before any update both read as "0".
     */
    String restHours = "0";

    GestureDetector gestureDetector=null;

    ClockCallback callBack;

    /**
     * This is the baseline that notifyCallback compares with checkList; addRanges and commit
     * refill it by copying, so later touches do not change it.
     */
    public Set<Integer> initialPositions;

    /**
     * onHoursChanged is sent on every onDraw with the current strings, and onDirtyChanged is sent
     * after each accepted touch and after each commit.
     */
    interface ClockCallback{
        void onHoursChanged(String hoursWork, String hoursFreeTime);
        void onDirtyChanged(boolean isDirty);
    }

    public ClockImage(Context context) {
        super(context);
    }

    /**
     * Only this constructor, the one used when the view is inflated from a layout, creates the
     * sets, the touch listener and the gesture detector.
     */
    public ClockImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupTouchListener();
        rectList = new HashSet<>(48);
        checkList = new TreeSet<>();
        initialPositions = new TreeSet<>();
        gestureDetector = new GestureDetector(new TouchGestureListener());
    }

    /*
        rysuję listę prostokątów
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The rectangles are painted over the image drawn by super in colorPrimary, and the hour
        // strings are reported on every redraw, not only when they change.
        if(rectList != null) {
            Paint paint = new Paint();
            paint.setColor(getResources().getColor(R.color.colorPrimary));
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
            Iterator<RectF> iterator = rectList.iterator();
            while(iterator.hasNext()) {
                RectF rect = iterator.next();
                canvas.drawRect(rect, paint);
            }
            if(callBack != null) {
                callBack.onHoursChanged(workHours, restHours);
            }
        }
    }


    /**
     * w razie dotkniecia zgarana informacja
     */
    private void setupTouchListener() {
        this.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // reaguję tylko na dotyk w obszarze zegara
                if(!((event.getX() > (1050 * RestHoursDaysFragment.hoursScaleX)) || (event.getX() < 0)
                        ||  ((event.getY() > (900 * RestHoursDaysFragment.hoursScaleY)) || (event.getY() < 0)))) {
                    // The accepted area runs from 0 to 1050 scaled horizontally and from 0 to 900
                    // scaled vertically. The detector calls onDown or onScroll, which change
                    // checkList, so the dirty check and the redraw must come after it.
                    gestureDetector.onTouchEvent(event);
                    notifyCallback();
                    invalidate();
                }
                // Returning true consumes the event even outside the area, so touches there are
                // swallowed and not passed on.
                return true;
            }
        });
    }

    // zastępuję przeznaczenie onScroll i onDown ...
    private class TouchGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * During a drag, the cells under the first down point and under the current point are both
         * switched on. Unlike onDown this never removes a cell, and because both containers are
         * sets, passing over the same cell again adds nothing.
         */
        @Override
        public boolean onScroll(MotionEvent event1, MotionEvent event2, float dx, float dy) {
            float xres = RestHoursDaysFragment.hoursScaleX;
            float yres = RestHoursDaysFragment.hoursScaleY;
            // With both scales 1, a point at (200, 300) gives column 200/87.5 = 2 and row 300/225
            // = 1, so position 14. Its rectangle runs from (185, 345) to (252.5, 435): 67.5 wide
            // and 90 high inside its cell.
            int posx1 = (int) (event1.getX() / (87.5 * xres));
            int posx2 = (int) (event2.getX() / (87.5 * xres));
            int posy1 = (int) (event1.getY() / (225 * yres));
            int posy2 = (int) (event2.getY() / (225 * yres));
            RectF rec1 = new RectF(((10 * xres)+(posx1 * 87.5f * xres)), (120 * yres)+(posy1 * 225 * yres),((77.5f*xres)+(posx1 * 87.5f * xres)) , ((210 * yres) +(posy1 * 225 * yres)));
            RectF rec2 = new RectF(((10 * xres)+(posx2 * 87.5f * xres)), (120 * yres)+(posy2 * 225 * yres),((77.5f*xres)+(posx2 * 87.5f * xres)) , ((210*yres) + (posy2 * 225*yres)));
            rectList.add(rec1);
            rectList.add(rec2);
            checkList.add(posy1 * 12 + posx1);
            checkList.add(posy2 * 12 + posx2);
            updateHours();
            return true;
        }

        /**
         * A single tap toggles one cell: it rebuilds the rectangle exactly as buildRects would for
         * that cell, and removes the rectangle if present, otherwise adds it.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            float xres = RestHoursDaysFragment.hoursScaleX;
            float yres = RestHoursDaysFragment.hoursScaleY;
            int x = (int) (e.getX() / (87.5 * xres));
            int y = (int) (e.getY() / (225 * yres));
            touchRect = new RectF(((10 * xres)+(x * 87.5f * xres)), (120 * yres)+(y * 225 * yres),((77.5f*xres)+(x * 87.5f * xres)) , ((210*yres) +(y * 225*yres)));
            // RectF equality compares its four coordinates, so a rectangle recomputed from the
            // same column and row matches the one already stored.
            if(rectList.contains(touchRect)) {
                rectList.remove(touchRect);
                // The position is removed together with its rectangle, so both sets keep
                // describing the same cells.
                if(checkList.contains((y*12) + x)) {
                    checkList.remove((y*12) + x);
                }

            }
            else {
                rectList.add(touchRect);
                checkList.add((y*12) + x);
            }
            updateHours();
            return true;
        }
    }

    /**
     * dostaje istniejący rozkład i ustawia z niego pozycje oraz prostokąty
     */
    public void addRanges(List<Range> ranges) {
        // rangesToPositions never returns null, so the loaded positions always replace checkList
        // and the rectangles. No dirty notification is sent here; the callback keeps its earlier
        // dirty state until the next touch or commit.
        rectList.clear();
        Set<Integer> posits = rangesToPositions(ranges);
        if(posits!=null) {
            setPositions(posits);
            // initialPositions is replaced by the loaded day's positions, the clean baseline.
            initialPositions.clear();
            initialPositions.addAll(posits);
            updateHours();
        }
        invalidate();
    }

    /**
     * odpalam, żeby uzupełnić listę rectList (jakieś zmiany powstały).
     */
    public void refreshRects() {
        // This rebuilds rectList from whatever checkList holds now, for example after it was
        // changed through getPositionList. It does not recompute the hours.
        rectList.clear();
        if(checkList!=null) {
            setPositions(checkList);
            buildRects(checkList);
        }
        invalidate();
    }

    /**
     * czysci listy prostokątów i checkList, updateHours
     */
    public void clearAll(){
        // Emptying both sets makes updateHours yield 0.0 hours of work and 24.0 hours of rest; no
        // dirty state is reported here.
        rectList.clear();
        checkList.clear();
        updateHours();
        invalidate();
    }

    /*
        ustawia listę prostokątów
     */
    public void setRectList(Set<RectF> rectList) {
        this.rectList = rectList;
    }

    /**
     * przekazuje listę prostokątów
     */
    public Set<RectF> getRectList() {
        return this.rectList;
    }

    // "przekazuje" checklistę
    public Set<Integer> getPositionList() {
        return this.checkList;
    }

    /**
     * The current positions are copied into the baseline, so the notification that follows always
     * reports not dirty.
     */
    public void commit(){
            initialPositions.clear();
            initialPositions.addAll(checkList);
            notifyCallback();
    }

    /**
     * przeliczam liczbę klocków na dostępne i spoczynkowe godziny
     */
    private void updateHours() {
        // Each stored position counts as half an hour of work. With 9 positions, rest is (48 -
        // 9)/2 = 19.5 and work is 24 - 19.5 = 4.5. The null branch gives strings with a leading
        // space, which Float.valueOf still parses.
        if (checkList == null) {
            workHours = " 0.0";
            restHours = " 24";
        } else {
            float freetimeasfloat = (48 - checkList.size())/2.0f;
            restHours = String.valueOf(freetimeasfloat);
            workHours = String.valueOf(24.0f - freetimeasfloat);
        }
    }

        // zamieniam zakresy czasu na pozycje półgodzinne (0-47)
        private Set<Integer> rangesToPositions(List<Range> ranges) {
            // Times are read in GMT. A start maps to hour*2, plus 1 only when the minutes are
            // exactly 30; any other minutes are dropped. An end of 00:00 means the end of the day,
            // 48. For 08:00 to 12:30, start is 16 and end is 25, giving positions 16 to 24, nine
            // half-hours. Overlapping ranges merge in the set.
            Set<Integer> positions = new TreeSet<Integer>();
            for (Range range : ranges) {
                Calendar firstC = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                firstC.setTimeInMillis(range.startMillis);
                Calendar secondC = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                secondC.setTimeInMillis(range.endMillis);
                int startpos = firstC.get(Calendar.HOUR_OF_DAY) * 2;
                startpos += ((firstC.get(Calendar.MINUTE) == 30) ? 1 : 0);
                int endpos = (secondC.get(Calendar.HOUR_OF_DAY) == 0 && secondC.get(Calendar.MINUTE) == 0) ? 48 : secondC.get(Calendar.HOUR_OF_DAY) *2;
                endpos += ((secondC.get(Calendar.MINUTE) == 30) ? 1 : 0);

                for (int i = startpos; i < endpos; i++)
                    positions.add(i);
            }
            return positions;
        }

    // wypełnia listy pozycji całkowitych i prostokątów podanymi (nie dopisuje ich do checkList,
    // tylko "zastepuje"
    private void setPositions(Set<Integer> posits) {
        // The given set object itself becomes checkList, so later touches also change the set the
        // caller passed in.
        checkList = posits;
        buildRects(checkList);
    }

    /* robi listę prostokątów z pozycji całkowitych w przekazanej liście "posits" */
    private void buildRects(Set<Integer> posits) {
        // This reverses the touch mapping: column = i % 12 and row = i / 12, so position 14 gives
        // column 2 and row 1. The new set replaces rectList rather than being merged into it.
        Set<RectF> rects = new HashSet<>();
        float xres = RestHoursDaysFragment.hoursScaleX;
        float yres = RestHoursDaysFragment.hoursScaleY;
        Iterator<Integer> iter = posits.iterator();
        Integer i;
        while(iter.hasNext()) {
            i = iter.next();
            int posx = i % 12;
            int posy = i / 12;
            rects.add(new RectF(((10 * xres)+(posx * 87.5f * xres)), (120 * yres)+(posy * 225 * yres),((77.5f*xres)+(posx * 87.5f * xres)) , ((210*yres) +(posy * 225*yres))));
        }
        rectList = rects;
    }

    /*
     zwraca godziny pracy do wyświetlenia
     */
    public float getWorkHours() {
        return Float.valueOf(workHours).floatValue();
    }

    /*
     zwraca godziny wolne do wyświetlenia
     */
    public float getRestHours() {
        return Float.valueOf(restHours).floatValue();
    }

    private void notifyCallback(){
        if(callBack!=null){
            // Set equality compares elements, so switching a cell off and back on returns the
            // state to not dirty.
            if(checkList.equals(initialPositions)){
                callBack.onDirtyChanged(false);
            }else{
                callBack.onDirtyChanged(true);
            }
        }
    }

    public void setCallBack(ClockCallback callBack){
        this.callBack = callBack;
    }
}
