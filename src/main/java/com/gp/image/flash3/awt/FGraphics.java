/*
 * Implements a Graphics-style surface that turns drawing calls into Flash tags on an FOutputStream
 * instead of pixels. Drawing calls collect into a current shape, text or button object. Shape
 * definitions go straight to the stream as they close, while text and button definitions are
 * buffered in textStream and bttnStream and appended by nextFrame after that frame's shapes. Each
 * object is placed with the fixed matrix as it closes, or becomes a record of the button that is
 * open at that time. Text positions, pen widths and the clip use twentieths of a pixel, and
 * dispose ends the frame and the movie.
 */
package com.gp.image.flash3.awt;

import com.gp.image.flash3.api.FActionRecord;
import com.gp.image.flash3.api.FButton;
import com.gp.image.flash3.api.FButtonRecord;
import com.gp.image.flash3.api.FFontManager;
import com.gp.image.flash3.api.FFontMetrics;
import com.gp.image.flash3.api.FImageMap;
import com.gp.image.flash3.api.FMatrix;
import com.gp.image.flash3.api.FObject;
import com.gp.image.flash3.api.FPlace;
import com.gp.image.flash3.api.FRectangle;
import com.gp.image.flash3.api.FShape;
import com.gp.image.flash3.api.FText;
import com.gp.image.flash3.io.FByteArrayOutputStream;
import com.gp.image.flash3.io.FOutputStream;
import com.gp.image.font.UGraphics;
import com.gp.webcharts3D.ChartApplet;
import com.gp.webcharts3D.awt.ExImageMap;
import com.gp.webcharts3D.chart.ExFlashAPI;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.ImageObserver;
import java.io.IOException;

public class FGraphics
    extends
        UGraphics
    implements
        ExFlashAPI {

    public static final int TAG_END                 = 0;

    public static final int TAG_SHOWFRAME           = 1;

    public static final int TAG_SETBACKGROUNDCOLOR  = 9;

    public static final int TAG_DEFINETEXT          = 11;

    public static final int TAG_PLACEOBJECT2        = 26;

    public static final int TAG_DEFINESHAPE2        = 22;

    public static final int TAG_DEFINETEXT2         = 33;

    public static final int TAG_DEFINEBUTTON2       = 34;

    public static final int TAG_DEFINEFONT2         = 48;

    /**
     * Button modes passed to openButton; they decide which records place adds for shapes drawn
     * after drawButton.
     */
    public static final int BUTTON_MOUSE_OVER       = 0;

    public static final int BUTTON_MOUSE_DOWN       = 1;

    public static final int BUTTON_MOUSE_NEVER      = -1;

    private int buttonMode = BUTTON_MOUSE_OVER;

    /**
     * Next id for shapes and text; each shape or text init takes one and increments it, and
     * openButton derives a descending button id from it.
     */
    protected int uniqueID;

    private FOutputStream os;

    private FObject object = new FObject();

    private FShape  shape  = new FShape();

    private FPlace place = new FPlace();

    private FText text = new FText();

    private FButton button = new FButton();

    /**
     * When true, the default, openShape first closes the current shape, so every primitive becomes
     * its own shape; doCloseShape(false) lets consecutive primitives share one shape.
     */
    private boolean bCloseShape = true;

    /**
     * Same switch for text: when false, openText only starts a new text object when the matrix
     * changes.
     */
    private boolean bCloseText = true;

    /**
     * Where a closing object goes: PLACE_FRAME places it in the frame, while PLACE_ACTION and
     * PLACE_BUTTON turn it into records of the open button.
     */
    private static final int PLACE_FRAME = 0;

    private static final int PLACE_BUTTON = 1;

    private static final int PLACE_ACTION = 2;

    private int iPlaceInto = PLACE_FRAME;

    /**
     * Text and button tags wait here until nextFrame, so they follow the shapes, which go to os as
     * they close.
     */
    private FByteArrayOutputStream textStream = new FByteArrayOutputStream();

    private FByteArrayOutputStream bttnStream = new FByteArrayOutputStream();

    private FRectangle clip = null;

    /**
     * The current pen and brush; setColor and setPenWidth change these instances in place, and the
     * draw and fill methods without style arguments pass them to the shape.
     */
    private final FLineStyle lineStyle = FLineStyle.newLineStyle(Color.black);

    private final FFillStyle fillStyle = FFillStyle.newFillStyle(Color.blue);

    /**
     * Gradient stops: three for the linear fills of fillRect and fillPolygon, two for the radial
     * fill of fillOval; the colors passed with them need at least as many entries.
     */
    private static final int[] l_ratios = {0X00, 0X80, 0XFF};

    private static final int[] r_ratios = {0X00, 0XFF};

    /**
     * Used for every frame and button placement; it is private and never reassigned, so it stays
     * FMatrix.NULL.
     */
    private FMatrix matrix = FMatrix.NULL;

    public Rectangle getClipBounds() {
        // Divides the clip by 20 with truncation, so a maxX of 8010 gives a pixel bound of 400.
        return new Rectangle(
            clip.minX / 20,
            clip.minY / 20,
            (clip.maxX - clip.minX) / 20,
            (clip.maxY - clip.minY) / 20);
    }//getClipBounds()

    public void drawLine(
        final double x1,
        final double y1,
        final double x2,
        final double y2) {
        try {
            openShape();
            // A null fill makes this a stroke only; any IOException from openShape is dropped, as
            // in the other draw methods.
            shape.setFillStyle(null);
            shape.setLineStyle(lineStyle);
            shape.line(x1, y1, x2, y2);
        } catch (IOException ignored) {
        }
    }//drawLine()

    public void drawLine(
        final int x1,
        final int y1,
        final int x2,
        final int y2,
        final FLineStyle lineStyle
    ) {
        try {
            openShape();
            shape.setFillStyle(null);
            shape.setLineStyle(lineStyle);
            shape.line(x1, y1, x2, y2);
        } catch (IOException ignored) {}

    }//drawLine()

    public void drawLine(
        final int x1,
        final int y1,
        final int x2,
        final int y2) {
        drawLine(x1, y1, x2, y2, lineStyle);
    }//drawLine()

    public void closeButton()
        throws IOException {
        // Only an open button is written: closeShape and closeText run first so pending shape and
        // text still become its records, then the definition and its placement go to bttnStream
        // and placement returns to the frame.
        if (button.getState() != 0) {
            closeShape();
            closeText();
            button.done();
            button.writeTo(TAG_DEFINEBUTTON2, bttnStream);
            place.place(button.id, button.id, matrix);
            place.writeTo(TAG_PLACEOBJECT2, bttnStream);
            iPlaceInto = PLACE_FRAME;
        }
    }//closeButton()

    public void closeButton(final FActionRecord actionRecord)
        throws IOException {
        // The action is added before closing so it is part of the definition that closeButton
        // writes.
        button.addAction(actionRecord);
        closeButton();
    }//closeButton()

    public void closeButton(final String url, final String target)
        throws IOException {
        closeButton(FActionRecord.newGetURL(url, target));
    }//closeButton()

    public void fillOval(
        final int x,
        final int y,
        final int width,
        final int height
    ) {
        drawOval(x, y, width, height, null, fillStyle);
    }//fillOval()

    public void fillOval(
        final int x,
        final int y,
        final int width,
        final int height,
        final boolean bRotate,
        final Color[] colors
    ) {
        drawOval(
            x,
            y,
            width,
            height,
            null,
            FFillStyle.newFillStyle(
                x, y, width, height, r_ratios, colors, true, bRotate));
    }//fillOval()

    public void drawStringH(
        final String str,
        final int x,
        final int y,
        final boolean bAntialiace) {
        drawStringH(str, x, y);
    }//drawStringH()

    public void drawStringH(final String str, final int x, final int y) {
        try {
            openText(FMatrix.NULL);
            text(str, x, y);
        } catch (IOException ignored) {}

    }//drawStringH()

    public void drawStringV(
        final String str,
        final int x,
        final int y,
        final boolean bAntialiace) {
        drawStringV(str, x, y);
    }//drawStringV()

    public void drawStringV(final String str, final int x, final int y) {
        try {
            openText(FMatrix.RTTD);
            FontMetrics fm = getFontMetrics();
            // With the RTTD text matrix the coordinates are swapped and negated: x 10, y 100,
            // string width 40 and height 16 give a text origin of (-140, 22).
            text(str, -y - fm.stringWidth(str), x + (fm.getHeight() * 3 / 4));
        } catch (IOException ignored) {}

    }//drawStringV()

    public Graphics create() {notImplemented(); return null;}

    public void translate(int x, int y) {}

    public boolean doCloseShape(boolean bClose) {
        // Returns the previous setting so a caller can restore it after grouping primitives.
        final boolean bReturn = bCloseShape;
        bCloseShape = bClose;
        return bReturn;
    }//doCloseShape()

    public void closeShape()
        throws IOException {
        // Writes only when the shape's state is 2; in any other state the call does nothing.
        if (shape.getState() == 2) {
            shape.done();
            // Shape definitions go straight to os, ahead of the buffered text and buttons of the
            // same frame; place then writes the placement or adds a button record.
            shape.writeTo(TAG_DEFINESHAPE2, os);
            place(shape.id, os);
        }
    }//closeShape()

    public void nextFrame()
        throws IOException {
        // commit closes the pending shape, text and button first; fonts, buffered text and
        // buffered buttons are then appended in that order before the frame end.
        commit();
        fonts.writeTo(os);
        textStream.copyTo(os);
        bttnStream.copyTo(os);
        writeTag(TAG_SHOWFRAME);
    }//nextFrame()

    public int getPenWidth() {
        // The width is held in twentieths: setPenWidth(2) stores 40, and a stored 30 reads back as
        // 1.
        return lineStyle.width / 20;
    }//getPenWidth()

    public void setPenWidth(final int width) {
        lineStyle.width = width * 20;
    }//setPenWidth()

    public FontMetrics getFontMetrics(final Font font) {
        // Pairs the AWT font with its counterpart from the font manager; text() casts the metrics
        // it gets to FFontMetrics.
        return new FFontMetrics(font, fonts.getFont(font));
    }//getFontMetrics()

    public void clearRect(int x, int y, int width, int height) {
        drawRect(x, y, width, height, null, FFillStyle.White);
    }//clearRect()

    public void dispose() {
        if (os != null) {
            try {
                nextFrame();
                writeTag(TAG_END);
                os.close();
                // Nulling the stream makes a second dispose do nothing.
                os = null;
            } catch (IOException ex) {
                // The stream is closed even on failure, and the error is rethrown unchecked
                // because dispose declares no IOException.
                try { os.close(); } catch (IOException e) { }
                throw new RuntimeException(ex.toString());
            }
        }
    }//dispose()

    public void drawRoundRect(
        final int x,
        final int y,
        final int width,
        final int height,
        final int arcWidth,
        final int arcHeight) {
        drawRect(x, y, width, height);
    }//drawRoundRect()

	public int openButton(final int iMode) throws IOException {
        // Starts a button only if none is open, otherwise the current id is returned. The pending
        // shape and text are closed first so they are placed in the frame, not in the button.
        if (button.getState() == 0) {
            closeShape();
            closeText();
            // Button ids count down from 2147483646 while shape and text ids count up, keeping the
            // two ranges apart; with uniqueID 5 this gives 2147483641 and uniqueID becomes 6.
            button.init(2147483646 - uniqueID++);
            // Shapes closed from now until drawButton become button records with flag 8.
            iPlaceInto = PLACE_ACTION;
            buttonMode = iMode;
        }
        return button.id;
	}//openButton()

    public void drawButton() throws IOException {
        // Closes what was drawn since openButton as flag-8 records; shapes closed afterwards
        // become records according to buttonMode.
        if (button.getState() != 0) {
            closeShape();
            closeText();
            iPlaceInto = PLACE_BUTTON;
        }
    }//drawButton()

    public void copyArea(int x, int y, int width, int height, int dx, int dy) {}

    private void writeTag(final int tag) throws IOException {
        // Writes the bare tag through the reusable FObject, as used for SHOWFRAME and END.
        object.writeTo(tag, os);
    }//writeTag()

    public void drawRect(int x, int y, int width, int height) {
        drawRect(x, y, width, height, lineStyle, null);
    }//drawRect()

    public void fillRoundRect(
        final int x,
        final int y,
        final int width,
        final int height,
        final int arcWidth,
        final int arcHeight) {
        fillRect(x, y, width, height);
    }//fillRoundRect()

    public void drawRect(
        final int x,
        final int y,
        final int width,
        final int height,
        final FLineStyle lineStyle,
        final FFillStyle fillStyle
    ) {
        try {
            openShape();
            shape.setFillStyle(fillStyle);
            shape.setLineStyle(lineStyle);
            shape.rect(x, y, width, height);
        } catch (IOException ignored) {}

    }//drawRect()

    public void setXORMode(Color color) {notImplemented();}

    public void drawArc(
        final int x,
        final int y,
        final int width,
        final int height,
        final int startAngle,
        final int arcAngle,
        final FLineStyle lineStyle,
        final FFillStyle fillStyle) {
        try {
            openShape();
            shape.setFillStyle(fillStyle);
            shape.setLineStyle(lineStyle);
            shape.arc(x, y, width, height, startAngle, arcAngle);
        } catch(IOException ignored) {}
    }//drawArc()

    public void drawArc(
        final int x,
        final int y,
        final int width,
        final int height,
        final int startAngle,
        final int arcAngle) {
        drawArc(x, y, width, height, startAngle, arcAngle, lineStyle, null);
    }//drawArc()

    public void drawString(String str, int x, int y) {
        drawStringH(str, x, y);
    }//drawString()

    public int openShape()
        throws IOException {
        // With bCloseShape false the current shape stays open and the next primitive is added to
        // it.
        if (bCloseShape) {
            closeShape();
        }

        if (shape.getState() == 0) {
            // A new shape is bound to the clip rectangle and takes the next id.
            shape.init(uniqueID++, clip);
        }

        return shape.id;
    }//openShape()

    private void place(final int id, final FOutputStream os)
        throws IOException {
        // In PLACE_BUTTON, BUTTON_MOUSE_OVER adds records with flags 2 and 4, BUTTON_MOUSE_DOWN
        // only flag 4, BUTTON_MOUSE_NEVER none; with one record present, OVER adds (2, id, 2) and
        // then (4, id, 4).
        if (iPlaceInto == PLACE_BUTTON) {
            if (buttonMode == BUTTON_MOUSE_OVER) {
                button.addButton(new FButtonRecord(
                    2,
                    id,
                    button.buttons.size() + 1));
            }
            if (buttonMode != BUTTON_MOUSE_NEVER) {
                button.addButton(new FButtonRecord(
                    4,
                    id,
                    button.buttons.size() + 2));
            }
        } else if (iPlaceInto == PLACE_ACTION) {
            // In PLACE_ACTION every closed object becomes a flag-8 record with 1 as its third
            // argument.
            button.addButton(new FButtonRecord(
                8, id, 1));
        } else if (os != null) {
            // Reached only with a non-null stream, so the public place(int) places nothing in
            // frame mode.
            place.place(id, id, matrix);
            place.writeTo(TAG_PLACEOBJECT2, os);
        }
    }//place()

    /**
     * only for button.
     */
    public void place(final int id) throws IOException {
        place(id, null);
    }//place()

    public void drawPolygon(
        final int[] xPoints,
        final int[] yPoints,
        final int nPoints,
        final FLineStyle lineStyle,
        final FFillStyle fillStyle
    ) {
        try {
            openShape();
            shape.setFillStyle(fillStyle);
            shape.setLineStyle(lineStyle);
            shape.polygon(xPoints, yPoints, nPoints);
        } catch(IOException ignored) {}
    }//drawPolygon()

    public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) {
        drawPolygon(xPoints, yPoints, nPoints, lineStyle, null);
    }//drawPolygon()

    public boolean drawImage(
        final Image im,
        final int x,
        final int y,
        final ImageObserver obs) {
        return true;
    }//drawImage()

    public boolean drawImage(
        final Image im,
        final int x,
        final int y,
        final Color bgcolor,
        final ImageObserver obs) {
        return true;
    }//drawImage()

    public ExImageMap getImageMap(
        final String href,
        final String target,
        final ChartApplet applet) {
        return new FImageMap(href, target, applet, this);
    }//getImageMap()

    public Shape getClip() {
        return getClipBounds();
    }//getClip()

    public void commit()
        throws IOException {
        // The shape and text close while a button may still be open, so they join it before
        // closeButton writes it.
        closeShape();
        closeText();
        closeButton();
    }//commit()

    public void setClip(Shape clip) {
        Rectangle rect = clip.getBounds();
        setClip(rect.x, rect.y, rect.width, rect.height);
    }//setClip()

    public void setClip(int x, int y, int width, int height) {}

    public boolean drawImage(
        final Image im, final int x, final int y, final int width,
        final int height, final ImageObserver obs) {
        return true;
    }//drawImage()

    public boolean drawImage(
        final Image im,
        final int x,
        final int y,
        final int width,
        final int height,
        final Color bgcolor,
        final ImageObserver obs) {
        return true;
    }//drawImage()

    public boolean drawImage(
        Image im, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1,
        int sx2, int sy2, ImageObserver obs) {
        return true;
    }//drawImage()

    public boolean drawImage(
        Image im, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1,
        int sx2, int sy2, Color bgcolor, ImageObserver obs) {
        return true;
    }//drawImage()

    public void fillPolygon(
        final Polygon polygon,
        final boolean bRotate,
        final Color linecolor) {
        // The optional outline is 20 twentieths, one pixel, wide; without linecolor the polygon is
        // only filled.
        drawPolygon(
            polygon.xpoints,
            polygon.ypoints,
            polygon.npoints,
            linecolor == null ? null : new FLineStyle(20, linecolor),
            fillStyle);
    }//fillPolygon()

    public void fillPolygon(
        final Polygon polygon,
        final boolean bRotate,
        final Color linecolor,
        final Color[] fillcolors) {
        // A linear gradient with the three l_ratios stops; a four-point polygon gets its matrix
        // from its edges, any other from its bounds.
        drawPolygon(
            polygon.xpoints,
            polygon.ypoints,
            polygon.npoints,
            linecolor == null ? null : new FLineStyle(20, linecolor),
            FFillStyle.newFillStyle(
                polygon, l_ratios, fillcolors, false, bRotate));
    }//fillPolygon()

    public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {
        drawPolygon(xPoints, yPoints, nPoints, null, fillStyle);
    }//fillPolygon()

    public void fillRect(final int x, final int y, final int width,
        final int height, final boolean bRotate, final Color linecolor,
        final Color[] fillcolors) {
        // fillcolors needs at least three entries for the three stops in l_ratios.
        drawRect(
            x,
            y,
            width,
            height,
            linecolor == null ? null : new FLineStyle(20, linecolor),
            FFillStyle.newFillStyle(
                x, y, width, height, l_ratios, fillcolors, false, bRotate));
    }//fillRect()

    public void fillRect(final int x, final int y, final int width,
        final int height, final boolean bRotate, final Color linecolor) {
        drawRect(
            x,
            y,
            width,
            height,
            linecolor == null ? null : new FLineStyle(20, linecolor),
            fillStyle);
    }//fillRect()

    public void clipRect(int x, int y, int width, int height) {}

    public void fillRect(int x, int y, int width, int height) {
        drawRect(x, y, width, height, null, fillStyle);
    }//fillRect()

    public void drawOval(
        final int x,
        final int y,
        final int width,
        final int height,
        final FLineStyle lineStyle,
        final FFillStyle fillStyle
    ) {
        try {
            openShape();
            shape.setFillStyle(fillStyle);
            shape.setLineStyle(lineStyle);
            shape.oval(x, y, width, height);
        } catch(IOException ignored) {}
    }//drawOval()

    public void drawOval(int x, int y, int width, int height) {
        drawOval(x, y, width, height, lineStyle, null);
    }//drawOval()

    /**
     * Its fonts are written at each nextFrame, before the buffered text that uses them.
     */
    private FFontManager fonts;

    public FGraphics(
        final FOutputStream os,
        final int width,
        final int height,
        final int uniqueID,
        final FFontManager fonts
    ) throws IOException {
        // Opens the output with the movie size and writes a fixed 16-bit value followed by white
        // before any tag; the clip covers the whole movie.
        super();
        this.uniqueID = uniqueID;
        this.os = os;
        clip = new FRectangle(0, 0, width, height);
        this.os.open(width, height);
        this.os.writeUI16(579);
        this.os.writeColor(Color.white);
        this.fonts = fonts;
    }//FGraphics()

    private void notImplemented() {
        throw new RuntimeException("Flash Graphics: Not Implemented");
    }//notImplemented()

    public Color getColor() {
        return lineStyle.color;
    }//getColor()

    public void setColor(Color color) {
        // Line and fill color change together, and text takes its color from getColor; the cast
        // holds because fillStyle comes from newFillStyle(Color).
        lineStyle.color = ((FFillSolidStyle)fillStyle).color = color;
    }//setColor()

    public void setPaintMode() { notImplemented();}

    public void drawPie(
        final int x,
        final int y,
        final int width,
        final int height,
        final int startAngle,
        final int arcAngle,
        final FLineStyle lineStyle,
        final FFillStyle fillStyle
    ) {
        try {
            openShape();
            shape.setFillStyle(fillStyle);
            shape.setLineStyle(lineStyle);
            shape.pie(x, y, width, height, startAngle, arcAngle);
        } catch (IOException ignored) {}
    }//drawPie()

    public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        // Filled arcs are drawn as pie shapes with no outline.
        drawPie(x, y, width, height, startAngle, arcAngle, null, fillStyle);
    }//fillArc()

    protected void text(String string, int x, int y) throws IOException {
        text.setFont((FFontMetrics)getFontMetrics());
        text.setColor(getColor());
        // Positions are multiplied by 20, the same unit as the clip; font and color are read at
        // each call.
        text.setX(x * 20);
        text.setY(y * 20);
        text.text(string);
    }//text()

    public boolean doCloseText(boolean bClose) {
        final boolean bReturn = bCloseText;
        bCloseText = bClose;
        return bReturn;
    }//doCloseText()

    public void closeText() throws IOException {
        if (text.getState() == 2) {
            text.done();
            // The definition and its frame placement both go to textStream, so text follows the
            // shapes in the output.
            text.writeTo(TAG_DEFINETEXT, textStream);
            place(text.id, textStream);
        }
    }

    public void drawPolyline(final int[] xPoints, final int[] yPoints, final int nPoints) {
        try {
            openShape();
            shape.setFillStyle(null);
            shape.setLineStyle(lineStyle);
            shape.polyline(xPoints, yPoints, nPoints);
        } catch(IOException ignored) {}
    }//drawPolyline()

    public int openText(final FMatrix matrix) throws IOException {
        // With bCloseText true each string starts a new text object; otherwise the current one is
        // closed only when the requested matrix differs, since a text object is initialized with
        // one matrix.
        if (bCloseText) {
            closeText();
        } else if (!matrix.equals(text.matrix)) {
            closeText();
        }

        if (text.getState() == 0) {
            text.init(uniqueID++, clip, matrix);
        }

        return text.id;
    }//openText()

}//class FGraphics
