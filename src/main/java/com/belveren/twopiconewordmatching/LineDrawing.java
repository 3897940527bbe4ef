package com.belveren.twopiconewordmatching;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.dialogs.SoundPlayer;

/* we override onDraw and onTouchEvent and init different Paint objects to handle drawing lines
 * onDraw is called each time the invalidate() method is called, so we can define what we want to draw in that method */
public final class LineDrawing extends View {
    /**
     * Stroke for the line being dragged. The wrong and match paints below differ from it only in
     * colour.
     */
    public final Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint wrongPaint;
    public final Paint matchPaint;
    public float startX;
    public float startY;
    public float endX;
    public float endY;
    public boolean canDraw;
    public MainActivityMatching activity;
    /**
     * Five slots, one per finished line. currPos is the next free slot and is never allowed past
     * 5.
     */
    public float[] lineStartX = new float[5];
    public float[] lineStartY = new float[5];
    public float[] lineEndX = new float[5];
    public float[] lineEndY = new float[5];
    public int currPos;
    public boolean isCleared;

    /**
     * The (Context, AttributeSet) constructor is the one used when the view is inflated from a
     * layout XML.
     */
    public LineDrawing(Context context, AttributeSet attrs) {
        super(context, attrs);

        //set initial settings for painting objects
        currentPaint.setStyle(Style.STROKE);
        currentPaint.setColor(Color.BLACK);
        currentPaint.setStrokeWidth(15);
        currentPaint.setStrokeJoin(Paint.Join.ROUND);
        currentPaint.setStrokeCap(Paint.Cap.ROUND);

        wrongPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        wrongPaint.setStyle(Style.STROKE);
        wrongPaint.setColor(Color.RED);
        wrongPaint.setStrokeWidth(15);
        wrongPaint.setStrokeJoin(Paint.Join.ROUND);
        wrongPaint.setStrokeCap(Paint.Cap.ROUND);

        matchPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        matchPaint.setStyle(Style.STROKE);
        matchPaint.setColor(Color.GREEN);
        matchPaint.setStrokeWidth(15);
        matchPaint.setStrokeJoin(Paint.Join.ROUND);
        matchPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //if our boolean variable is true
        if (canDraw) {
            canvas.drawLine(startX, startY, endX, endY, currentPaint);
        }

        //parse full list of start X/Y coordinates to see if a line has been defined yet
        for (int i = 0; i < lineStartX.length; i++) {
            // A slot counts as filled only when its start X is positive, so a line starting
            // exactly at x = 0 is never drawn.
            if (lineStartX[i] > 0) {
                // matchFlags must hold at least as many entries as there are filled slots.
                // Entry i is the result for slot i, because both follow the order in which pairs
                // were added.
                if (activity.matchFlags.get(i)) {
                    canvas.drawLine(lineStartX[i], lineStartY[i], lineEndX[i], lineEndY[i], matchPaint);
                } else {
                    canvas.drawLine(lineStartX[i], lineStartY[i], lineEndX[i], lineEndY[i], wrongPaint);
                }
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getAction() is not masked, so a second finger's pointer events fall through to default.
        switch (event.getAction()) {
            //touch down event
            case MotionEvent.ACTION_DOWN:
                //based on the coordinates, we can pass control to the selectWordAt() method
                startX = event.getX();
                startY = event.getY();
                endX = event.getX();
                endY = event.getY();
                canDraw = false;
                // Clear both flags so that only this touch's hit test can set them.
                activity.usedLeftSet = false;
                activity.usedRightSet = false;

                //check which word was selected via passing of coordinates to selectWordAt() method
                activity.selectWordAt(startX, startY);

                //allow drawing only if a word was hit that has not been matched yet
                canDraw = (activity.usedLeftSet ||
                        activity.usedRightSet) &&
                        !(activity.usedLeftSet &&
                                activity.usedLeftIds.contains(activity.getIvUsedLeft().getId())) &&
                        !(activity.usedRightSet &&
                                activity.usedRightIds.contains(activity.getIvUsedRight().getId()));
                break;

            //touch move event
            case MotionEvent.ACTION_MOVE:
                endX = event.getX();
                endY = event.getY();
                break;

            //touch up event
            case MotionEvent.ACTION_UP:
                // Declared here because case labels share one scope in a switch.
                int i;

                endX = event.getX();
                endY = event.getY();

                //pass the endX/Y coordinates to the selectWordAt() method
                activity.selectWordAt(endX, endY);

                //discard the line unless both a left and a right item were hit and neither has been matched yet
                if (!(activity.usedLeftSet && activity.usedRightSet) ||
                        (activity.usedLeftSet &&
                                activity.usedLeftIds.contains(activity.getIvUsedLeft().getId())) ||
                        (activity.usedRightSet &&
                                activity.usedRightIds.contains(activity.getIvUsedRight().getId()))) {
                    // The coordinates are reset, but no slot is written and currPos does not
                    // advance.
                    startX = 0;
                    startY = 0;
                    endX = 0;
                    endY = 0;
                    break;
                }

                //if a valid pair of words was selected, we record the operation on the proper arrays (which keep track for us)
                if (canDraw && currPos < 5) {
                    lineStartX[currPos] = startX;
                    lineStartY[currPos] = startY;
                    lineEndX[currPos] = endX;
                    lineEndY[currPos] = endY;

                    //record which words were selected
                    activity.usedLeftIds.add(activity.getIvUsedLeft().getId());
                    // usedLeftIds and usedRightIds are always appended together here, so they
                    // stay parallel and of equal length.
                    activity.usedRightIds.add(activity.getIvUsedRight().getId());

                    //advance to the next line slot
                    currPos++;

                    // Flags are rebuilt for every recorded pair, not just the new one, so their
                    // indices stay aligned with the line slots.
                    activity.matchFlags.clear();

                    //keep track of how many incorrect selections have been made
                    activity.wrongCount = 0;


                    // Every pair is re-scored on each new line. wrongCount therefore ends as the
                    // total number of wrong pairs so far.
                    for (i = 0; i < activity.usedLeftIds.size(); i++) {

                        //calculated words selected/matched
                        TextView tLeft = activity.findViewById(activity.usedLeftIds.get(i));
                        ImageView tRight = activity.findViewById(activity.usedRightIds.get(i));

                        //check if the selected word matches the picture's tag
                        if ((tLeft.getText().toString().trim()).equals(tRight.getTag().toString())) {
                            //if they are identical/correct, we set a boolean variable to true
                            activity.matchFlags.add(true);

                            //play a sound to reinforce success
                            if (i == activity.lineDrawing.getCurrPos() - 1) {
                                // Sound plays only for the newest pair (index currPos - 1).
                                // Earlier pairs are re-scored silently.
                                SoundPlayer soundPlayer = activity.soundPlayer;
                                if (soundPlayer.app.getTtsSoundOn()) {
                                    try {
                                        // Release the old player before replacing it. Any failure
                                        // is caught so that scoring continues.
                                        soundPlayer.matchSound.release();
                                        MediaPlayer player = MediaPlayer.create(soundPlayer.context, R.raw.matchsound);
                                        soundPlayer.matchSound = player;
                                        player.start();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } else {
                            //if they are not identical/correct, we set a boolean variable to false to create a color change
                            activity.matchFlags.add(false);

                            //update # wrong matched
                            activity.wrongCount++;

                            //play a sound to reinforce incorrect result
                            if (i == activity.lineDrawing.getCurrPos() - 1) {
                                SoundPlayer soundPlayer = activity.soundPlayer;
                                if (soundPlayer.app.getTtsSoundOn()) {
                                    try {
                                        soundPlayer.wrongSound.release();
                                        MediaPlayer player = MediaPlayer.create(soundPlayer.context, R.raw.wrong);
                                        soundPlayer.wrongSound = player;
                                        player.start();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }

                    //once more than three selections have been made, evaluate:
                    if (activity.lineDrawing.getCurrPos() > 3) {

                        //if no incorrect selections, they earned 3 out of 3 stars
                        if (activity.wrongCount == 0) {
                            activity.starCount = 3;

                        //if one or two incorrect selections, they earned 2 out of 3 stars
                        } else if (1 <= activity.wrongCount && 2 >= activity.wrongCount) {
                            activity.starCount = 2;

                        //if three or more incorrect selections, they earned 1 out of 3 stars
                        } else if (activity.wrongCount > 2) {
                            activity.starCount = 1;
                        }

                        //remember the level achievements
                        activity.application.matchedPositions.add(activity.levelIndex + 1);
                        // Keys are 1-based. levelIndex 0 gives "LEVEL_DONE_1" = 1 and
                        // "LEVEL_STAR_1" = star count.
                        activity.application.getPreferencesEditor().putInt("LEVEL_DONE_" + (activity.levelIndex + 1), activity.levelIndex + 1);
                        activity.application.getPreferencesEditor().putInt("LEVEL_STAR_" + (activity.levelIndex + 1), activity.starCount);
                        // commit() writes synchronously on this thread, and its boolean result is
                        // ignored.
                        activity.application.getPreferencesEditor().commit();

                        /* show an appropriate message to the user that indicates success or failure
                         * display a 'replay' or 'next level' button, depending on their performance */
                        switch (activity.starCount) {
                            // One or two stars both offer only a replay, and only three stars
                            // offer the next level.
                            case 1:
                            case 2:
                                activity.closeDialog.show("", "",
                                        "", activity.getResources().getString(R.string.app_replaylevel),
                                        activity.getString(R.string.failed), "RATING");
                                break;
                            case 3:
                                activity.closeDialog.show("", "",
                                        activity.getResources().getString(R.string.app_nextlevel), "",
                                        activity.getString(R.string.congrats), "RATING");
                                break;
                        }
                    }
                }
                break;

            default:
                // Other actions, such as cancel, return without invalidating, so the view is not
                // redrawn.
                return true;
        }
        invalidate();
        return true;
    }

    // Obtain the value of currPos
    public final int getCurrPos() {
        return currPos;
    }

    // Set the value to currPos
    public final void setCurrPos(int pos) {
        currPos = pos;
    }

    // Set current activity for reference
    public final void setAct(MainActivityMatching act) {
        activity = act;
    }
}
