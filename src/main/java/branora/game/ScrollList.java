package branora.game;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class ScrollList extends Screen {
    private volatile int scrollOffset = 0;
    private volatile int maxScroll = 0;
    private int textTop = 0;
    private Image background;
    private long elapsed = 0;
    private String[] lines;
    private String title;

    public ScrollList(GameCanvas parent, String title, String[] lines) {
        super(parent);

        // save array of strings
        this.lines = lines;
        this.title = title;

        // set initial scroll offset
        scrollOffset = 0;

        // use grayish logo image as
        // scroll list background
        background = GameController.logo;

        // initialize elapsed time
        elapsed = 0;
    }

    /**
     * Paint the scroll list.
     */
    public final void paint(Graphics g) {

        // draw background image first
        g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);

        // display title
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
                Font.SIZE_LARGE));
        drawShadowText(g, title, centerX, 5, Graphics.TOP | Graphics.HCENTER,
                0xFDC501);

        // adjust height offset for title font height so we don't
        // draw text on top of the title.
        textTop = 5 + g.getFont().getHeight() + 5;

        // set a temporary clipping area
        g.setClip(0, textTop, width, height - textTop);

        // display instructions
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
                Font.SIZE_SMALL));

        int yStart = textTop - scrollOffset;
        int strHeight = g.getFont().getHeight() + 2;

        // determine maximum scroll offset
        maxScroll = (lines.length * strHeight) - height + textTop;

        // draw text in white
        for (int i = 0; i < lines.length && yStart <= height; i++, yStart += strHeight) {

            // we won't draw strings
            // above the viewable area
            if (yStart > 0) {
                drawShadowText(g, lines[i], centerX, yStart,
                        Graphics.TOP | Graphics.HCENTER, 0xFFFFFF);
            }
        }

        // restore clipping
        g.setClip(0, 0, width, height);
    }

    /**
     * Draw string with a one pixel shadow.
     */
    private void drawShadowText(Graphics g, String str, int x, int y,
            int anchor, int color) {

        // draw text shadow
        g.setColor(0);
        g
                .drawString(str, x + 1, y + 1, anchor);

        // draw actual string
        g.setColor(color);
        g.drawString(str, x, y, anchor);
    }

    protected final void update(long elapsedTime) {

        elapsed += elapsedTime;

        // Scrolls one pixel per 200 ms and keeps the remainder, so 450 ms adds 2 and carries 50.
        if (elapsed >= 200) {
            if (scrollOffset < maxScroll) {
                scrollOffset += elapsed / 200;
            }

            elapsed = elapsed % 200;
        }
    }

    protected final void handleKey(int key) {

        // either soft key leaves the list
        if (key == -6 || key == -7) {
            // The shared image is released before the state change so this screen no longer holds
            // it.
            background = null;
            ScreenController.instance
                    .changeState(2);
            return;
        }

        // scroll up
        if (key == -1) {
            synchronized (this) {
                if (scrollOffset > 0) {
                    scrollOffset -= 20;
                }
            }
            // scroll down
        } else if (key == -2) {
            synchronized (this) {
                if (scrollOffset < maxScroll) {
                    scrollOffset += 20;
                }
            }
        }
    }
}
