/*
 * Lays out and draws one chapter as fixed pages of justified text, highlights the characters that
 * map to treasures, and turns taps on them into callbacks. setContent resets state and stores the
 * text, and slicePage splits it into pagesVe, a list of pages whose lines are {text, spacing or
 * null} pairs. setReadToPage or setCurPageContent then pick the current page into linesVe, and
 * nextPage/prePage move through pagesVe. draw paints linesVe and records each highlighted
 * treasure's screen position in treasures, which setTCLick hit-tests. pageNum starts at -1, so a
 * page must be selected before draw, getCurPageTextNum or the rate helpers are used.
 */
package com.example.wordhi;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.MotionEvent;

import com.example.wordhi.bean.Treasure;
import com.example.wordhi.constant.ColorFinal;
import com.example.wordhi.dao.biz.PlotBiz;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class BookPage {
    /**
     * Horizontal inset in pixels; draw starts each line at this x, and init subtracts it twice,
     * plus 25, to get visibleWidth.
     */
    private int marginWidth = 25; // 左右与边缘的距离
    private int marginHeight = 15; //上下与边缘的距离
    private int visibleWidth; // 绘制内容的宽
    private int visibleHeight; // 绘制内容的高
    private int lineCount;
    private boolean isfirstPage, islastPage;
    int pageNum;
    private String content;
    private int fontSize;
    private int textHeight;
    private Paint paint;
    private Paint paintBottom;
    private int textColor;
    private int bgColor;
    /**
     * Scale from a 320-pixel-wide reference page; for pageWidth 720 it is 2.25, giving fontSize
     * (int)(16 * 2.25) = 36.
     */
    private float rate;
    private int chapterLen;
    private int charBegin;
    private int charEnd;
    /**
     * Baseline-to-baseline distance: fontSize plus an unscaled 28, so 36 + 28 = 64 at rate 2.25.
     */
    private int lineHgight;
    private int screenHeight;
    private int screenWidth;
    /**
     * Lines of the current page, as {text, spacing or null}; a "\n" entry marks a paragraph end
     * and draws as a blank line.
     */
    private Vector<String[]> linesVe;
    private Vector<Vector<String[]>> pagesVe;
    //is read page
    private int maxReadPage;

    private PlotBiz plotBiz;

    /**
     * Treasures drawn on the current frame with their view coordinates; rebuilt by every draw and
     * read by setTCLick.
     */
    private List<Treasure> treasures;
    private boolean isDownTreasure = false;
    private boolean isHandleClick = false;
    //down时点击的 Treasure
    private Treasure clickTreasure;
    private float downX = 0, downY = 0;

    public BookPage(int pageWidth, int screenWidth, int screenHeight, PlotBiz biz) {
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
        this.plotBiz = biz;
        init(pageWidth);
    }

    protected void init(int pageWidth) {
        bgColor = Color.parseColor("#fdf6d8");
        textColor = Color.BLACK;
        rate = pageWidth / 320.0f;
        charBegin = 0;
        charEnd = 0;
        fontSize = (int) (NORM_FONTSIZE * rate);
        lineHgight = fontSize + LINESPACE_PRO;
        linesVe = new Vector<String[]>();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(fontSize);
        paint.setColor(textColor);
        paintBottom = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintBottom.setTextAlign(Paint.Align.LEFT);
        paintBottom.setTextSize(fontSize / 2);
        paintBottom.setColor(textColor);
        // For a 720-pixel screen, 720 - (50 + 25) leaves 645 pixels for text.
        visibleWidth = screenWidth - (2 * marginWidth + 25);
        visibleHeight = screenHeight - marginHeight;
        // Whole lines that fit, minus one; a 1280-pixel screen at 64 per line gives 1265 / 64 =
        // 19, so 18 lines.
        lineCount = visibleHeight / lineHgight - 1;
        isfirstPage = true;
        islastPage = false;
        pagesVe = new Vector<Vector<String[]>>();
        pageNum = -1;
        //得到字符高，测量定位会用
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Full glyph height from ascent to descent, used by setTCLick to size the vertical tap
        // box.
        textHeight = (int) Math.ceil(fm.descent - fm.ascent);

        treasures = new ArrayList<Treasure>();
    }

    /**
     * @param content 最后一个加上 \n,以便换行
     */
    public void setContent(String content) {
        // Clears the previous chapter's pages, current page and treasures before the new text is
        // stored.
        this.initParam();
        // The extra newline gives the last paragraph a terminator, so indexOf in slicePage always
        // finds one. chapterLen is taken from the argument and does not count it.
        this.content = content + "\n";
        chapterLen = content.length();
    }

    public void setTypeface(Typeface tf) {
        this.paint.setTypeface(tf);
    }

    /**
     * Maps a fraction of the chapter to a page. For 0 < rate < 1 it sums page lengths until they
     * pass rate * length and stores the page before that one. The caller's later setCurPageContent
     * pre-increments pageNum and lands on the target. For rate 1 it stores size - 2 so the
     * pre-increment lands on the last page. Any other rate leaves pageNum unchanged.
     */
    public void setReadToPage(float rate) {
        if (rate > 0 && rate < 1) {
            int p = (int) (rate * content.length());
            int conut = 0;
            for (int i = 0; i < pagesVe.size(); i++) {
                Vector<String[]> pages = pagesVe.get(i);
                for (String[] ss : pages
                        ) {
                    conut += ss[0].length();
                }
                if (conut > p) {
                    pageNum = i - 1;
                    break;
                }
            }
        } else if (rate == 1) {
            pageNum = pagesVe.size() - 2;
        }
        maxReadPage = pageNum;
    }

    public void setCurPageContent() {
        // Pre-increment: from the initial -1 this selects page 0.
        this.linesVe = pagesVe.get(++pageNum);
    }

    public Vector<String[]> getCurPage() {
        return this.linesVe;
    }

    /**
     * 更新章切片
     */
    public void slicePage() {
        pagesVe.clear();
        int curPos = 0;

        while (curPos < chapterLen) {
            Vector<String[]> lines = new Vector<String[]>();
            charBegin = curPos;

            while (lines.size() < lineCount && curPos < chapterLen) {
                int i = content.indexOf("\n", curPos);
                String paragraphStr = content.substring(curPos, i);
                int pLen = paragraphStr.length();
                int showLen = 0;

                // Cuts the paragraph into width-limited pieces; an empty paragraph adds no line
                // but still consumes its newline below.
                while (paragraphStr.length() > 0) {
                    //得到这个字符长度里字数

                    int horSize = paint.breakText(paragraphStr, true, visibleWidth, null);
                    float lineWordWidth = paint.measureText(paragraphStr, 0, horSize);
                    showLen += horSize;
                    // The piece that ends the paragraph is stored without spacing, so it stays
                    // left-aligned, and is followed by a "\n" marker entry.
                    if (showLen == pLen) {
                        lines.add(new String[]{paragraphStr.substring(0, horSize), null});
                        lines.add(new String[]{"\n", null});

                    } else {
                        if (lineWordWidth < visibleWidth) {
                            // Spreads the leftover width over the gaps between characters to
                            // justify the line: 645 wide, 621 used, 25 characters gives 24 / 24 =
                            // 1.0 extra pixel after each character.
                            float spacing = (visibleWidth - lineWordWidth) / (horSize - 1);
                            lines.add(new String[]{paragraphStr.substring(0, horSize), spacing + ""});
                        } else {
                            lines.add(new String[]{paragraphStr.substring(0, horSize), null});
                        }
                    }
                    paragraphStr = paragraphStr.substring(horSize);
                    curPos += horSize;
                    // Stops mid-paragraph once the page is full; curPos already points at the next
                    // unconsumed character, so the next page resumes there.
                    if (lines.size() > lineCount) {
                        break;
                    }

                }
                // Skips the newline only when the whole paragraph was placed; a paragraph split
                // across pages keeps its remainder for the next page.
                if (paragraphStr.length() == 0) {
                    curPos += "\n".length();
                }
            }
            pagesVe.add(lines);
        }
    }

    public boolean nextPage() {
        if (isLastPage()) {
            return false;
        } else {
            this.linesVe = pagesVe.get(++pageNum);
            return true;
        }
    }

    public boolean prePage() {
        if (isFirstPage()) {
            return false;
        } else {
            this.linesVe = pagesVe.get(--pageNum);
        }
        return true;
    }

    public boolean initParam() {
        linesVe.clear();
        pagesVe.clear();
        treasures.clear();
        isfirstPage = true;
        islastPage = false;
        charBegin = 0;
        charEnd = 0;
        pageNum = -1;
        return true;
    }

    public boolean isFirstPage() {
        // Also true while pageNum is still -1 before any page is selected.
        return pageNum <= 0;
    }

    public boolean isLastPage() {
        return pageNum >= pagesVe.size() - 1;
    }


    /**
     * Fills the background, then draws the current page character by character so each one can be
     * coloured by paintT and spaced by its line's justification value.
     */
    public void draw(Canvas canvas) {
        canvas.drawColor(bgColor);
        treasures.clear();
        int y = marginHeight;
        if (linesVe != null) {
            // Global index of this page's first character in the chapter, used with textNum to
            // look up treasures per character.
            int cpti = getCurPageTextIndex();
            int textNum = 0;

            for (String[] line : linesVe) {

                // y is advanced before drawing, so the first baseline sits at marginHeight +
                // lineHgight. "\n" entries also advance y, which leaves the blank line between
                // paragraphs, and count as one character.
                y += lineHgight;
                String content = line[0];
                if (content.equals("\n")) {
                    textNum++;
                    continue;
                }
                String sw = line[1];
                char[] cs = content.toCharArray();

                float x = marginWidth;
                float fw = sw == null ? 0 : Float.valueOf(sw);
                for (char t : cs
                        ) {
                    String str = String.valueOf(t);
                    String c = paintT(str, paint, x, y, cpti + textNum);
                    canvas.drawText(c, x, y, paint);
                    // Each character's own width plus the line's extra spacing; null spacing gives
                    // 0, so unjustified lines are drawn tight.
                    x += paint.measureText(str) + fw;
                    textNum++;
                }
            }

        }
    }

    /**
     * Adds up the text lengths, newline markers included, of all pages before pageNum, giving the
     * chapter offset where the current page begins.
     */
    public int getCurPageTextIndex() {
        int num = 0;
        for (int i = 0; i < pageNum; i++) {
            Vector<String[]> pvs = pagesVe.get(i);
            for (String[] ss : pvs
                    ) {
                num += ss[0].length();
            }
        }
        return num;
    }

    public int getCurPageTextNum() {
        int num = 0;
        Vector<String[]> pvs = pagesVe.get(pageNum);
        for (String[] ss : pvs
                ) {
            num += ss[0].length();
        }
        return num;
    }

    /**
     * Returns true only the first time a page beyond the furthest page reached so far is shown,
     * and raises that mark.
     */
    public boolean isNewPage() {
        boolean result = false;
        if (pageNum > maxReadPage) {
            maxReadPage = pageNum;
            result = true;
        }

        return result;
    }

    public float getRate() {
        int conut = getCurPageTextIndex();
        // Fraction of the chapter before the current page, rounded half-up to four places: 1234 /
        // 5000 = 0.2468.
        float rate = (conut * 1f) / chapterLen;
        BigDecimal bd = new BigDecimal(rate);
        rate = bd.setScale(4, BigDecimal.ROUND_HALF_UP).floatValue();
        return rate;
    }

    private static final int NORM_FONTSIZE = 16;
    private static final int LINESPACE_PRO = 28;

    /**
     * Sets the shared paint's colour and underline for the character at global index indexT before
     * draw paints it. Both are reset for plain text, so a highlight never carries over to the next
     * character. A treasure character is recorded with its baseline position in treasures, once
     * per character.
     */
    private String paintT(String c, Paint paint, float x, float y, int indexT) {
        Treasure t = plotBiz.indexTs.get(indexT);
        if (t == null) {
            paint.setColor(Color.BLACK);
            paint.setUnderlineText(false);
        } else {
            if (!t.isCollection) {
                paint.setColor(ColorFinal.C_FFCC00);
            } else {
                paint.setColor(Color.BLACK);
            }
            paint.setUnderlineText(true);
            t.toViewX = x;
            t.toViewY = y;
            treasures.add(t);
        }
        return c;
    }

    /**
     * Detects a tap on a recorded treasure. On down it stores the point and the first treasure
     * whose box contains it. On up it calls handle only if the finger moved under 10 pixels on
     * both axes. It returns false in every case, and isHandleClick makes events that arrive while
     * onClick runs be ignored.
     */
    public boolean setTCLick(MotionEvent event, IOnTListener handle) {
        if (!isHandleClick) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                isDownTreasure = false;
                downX = event.getX();
                downY = event.getY();
                for (Treasure t : treasures
                        ) {
                    float maxX;
                    if (!t.isCollection) {
                        // For a non-collected treasure the box spans from half a font size left of
                        // x to 1.5 font sizes right of it: x 100 at fontSize 36 gives 82 to 154.
                        // Collected ones widen by showName's length in font sizes.
                        maxX = t.toViewX + fontSize + fontSize / 2;
                    } else {
                        maxX = t.toViewX + t.showName.length() * fontSize + fontSize / 2;
                    }
                    boolean isX = downX > t.toViewX - fontSize / 2 && downX < maxX;
                    // Vertically the box runs from 1.5 glyph heights above the baseline to half a
                    // glyph height below it.
                    boolean isY = downY > t.toViewY - textHeight - (textHeight / 2)
                            && downY < t.toViewY + (textHeight / 2);
                    isDownTreasure = isX && isY;
                    if (isDownTreasure) {
                        clickTreasure = t;
                        break;
                    }
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                float duX = downX - event.getX();
                float duY = downY - event.getY();
                float absX = Math.abs(duX);
                float absY = Math.abs(duY);
                if (absX < 10 && absY < 10) {
                    if (isDownTreasure) {
                        isHandleClick = true;
                        handle.onClick(clickTreasure);
                        isHandleClick = false;
                    }
                }
            }
        }

        return false;
    }


    public interface IOnTListener {
        void onClick(Treasure t);
    }
}
