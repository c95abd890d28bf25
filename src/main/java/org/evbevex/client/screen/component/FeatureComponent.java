/*
 * Draws a titled section box: a dashed border with short corner pieces, the title set into a gap
 * in the top edge, and an inner content area handed to an optional renderer. top and bottom are
 * offsets from topPos, while the box always spans the panel width less a 7 px margin on each side.
 * drawBackground paints the frame. drawForeground paints the title and passes the renderer the
 * same bounds that getContentBounds returns, so callers can also place widgets inside the box.
 */
package org.evbevex.client.screen.component;

import java.util.Objects;
import java.util.function.BiConsumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class FeatureComponent {
    private static final int TITLE_X = 18;
    private static final int TITLE_OFFSET_Y = 4;
    private static final int BORDER_MARGIN_X = 7;
    private static final int CONTENT_PADDING_X = 4;
    private static final int CONTENT_TOP_PADDING = 9;
    private static final int CONTENT_BOTTOM_PADDING = 4;
    private static final int DASH_LENGTH = 5;
    private static final int DASH_STEP = 6;
    private static final int BORDER_COLOR = 0xFF808080;
    private static final int TITLE_COLOR = 0xFF404040;

    private final Component title;
    private final int top;
    private final int bottom;
    private final BiConsumer<GuiGraphics, ContentBounds> contentRenderer;

    public FeatureComponent(Component title, int top, int bottom,
                            BiConsumer<GuiGraphics, ContentBounds> contentRenderer) {
        // An empty or inverted section is rejected here, so every later height calculation starts
        // from a positive span. The title must be non-null, while contentRenderer may be null.
        if (bottom <= top) {
            throw new IllegalArgumentException("Section bottom must be greater than top");
        }

        this.title = Objects.requireNonNull(title);
        this.top = top;
        this.bottom = bottom;
        this.contentRenderer = contentRenderer;
    }

    public void drawBackground(GuiGraphics guiGraphics, Font font, int leftPos, int topPos, int imageWidth) {
        int left = leftPos + BORDER_MARGIN_X;
        int right = leftPos + imageWidth - BORDER_MARGIN_X;
        int top = topPos + this.top;
        int bottom = topPos + this.bottom;
        int titleLeft = leftPos + TITLE_X;
        int titleRight = titleLeft + font.width(this.title);

        drawTopLeftCorner(guiGraphics, left, top);
        drawTopRightCorner(guiGraphics, right, top);
        drawBottomLeftCorner(guiGraphics, left, bottom);
        drawBottomRightCorner(guiGraphics, right, bottom);

        // The top edge is split around the title. The left run stops 2 px before the text and the
        // right run resumes 4 px after it, leaving a clear gap where drawForeground writes the
        // title.
        drawDashedHorizontal(guiGraphics, left + DASH_LENGTH, titleLeft - 2, top);
        drawDashedHorizontal(guiGraphics, titleRight + CONTENT_PADDING_X, right - DASH_LENGTH, top);
        // Straight runs start and end DASH_LENGTH from each corner, while corner arms reach only
        // DASH_LENGTH - 2. This leaves a one-pixel gap, the same as the gap between dashes.
        drawDashedVertical(guiGraphics, left, top + DASH_LENGTH, bottom - DASH_LENGTH);
        drawDashedVertical(guiGraphics, right, top + DASH_LENGTH, bottom - DASH_LENGTH);
        drawDashedHorizontal(guiGraphics, left + DASH_LENGTH, right - DASH_LENGTH, bottom);
    }

    public void drawForeground(GuiGraphics guiGraphics, Font font, int leftPos, int topPos, int imageWidth) {
        ContentBounds bounds = getContentBounds(leftPos, topPos, imageWidth);
        // The title is raised 4 px above the border line so the text straddles the top edge.
        guiGraphics.drawString(font, title, leftPos + TITLE_X, topPos + top - TITLE_OFFSET_Y, TITLE_COLOR, false);
        if (contentRenderer != null) {
            contentRenderer.accept(guiGraphics, bounds);
        }
    }

    /**
     * Example: leftPos 0, topPos 0, imageWidth 176, top 20 and bottom 60 give left 7 and right
     * 169, and a content area at left 11, top 29, width 154, height 27. A box too small for its
     * padding clamps width or height to 0 rather than going negative.
     */
    public ContentBounds getContentBounds(int leftPos, int topPos, int imageWidth) {
        int left = leftPos + BORDER_MARGIN_X;
        int right = leftPos + imageWidth - BORDER_MARGIN_X;
        int top = topPos + this.top;
        int bottom = topPos + this.bottom;
        int contentLeft = left + CONTENT_PADDING_X;
        int contentTop = top + CONTENT_TOP_PADDING;
        int contentWidth = right - left - CONTENT_PADDING_X * 2;
        int contentHeight = bottom - contentTop - CONTENT_BOTTOM_PADDING;
        return new ContentBounds(contentLeft, contentTop, Math.max(0, contentWidth), Math.max(0, contentHeight));
    }

    private void drawDashedHorizontal(GuiGraphics guiGraphics, int left, int right, int y) {
        // Nothing is drawn when the run is empty, for example when the title reaches past the
        // right border.
        if (left > right) {
            return;
        }

        // Each dash spans x to x + DASH_LENGTH - 1, the step leaves one empty pixel, and the last
        // dash is clipped to right. For example, left 12 and right 20 draw 12–16 and 18–20.
        for (int x = left; x <= right; x += DASH_STEP) {
            int end = Math.min(x + DASH_LENGTH - 1, right);
            guiGraphics.hLine(x, end, y, BORDER_COLOR);
        }
    }

    private void drawDashedVertical(GuiGraphics guiGraphics, int x, int top, int bottom) {
        if (top > bottom) {
            return;
        }

        for (int y = top; y <= bottom; y += DASH_STEP) {
            int end = Math.min(y + DASH_LENGTH - 1, bottom);
            guiGraphics.vLine(x, y, end, BORDER_COLOR);
        }
    }

    private void drawTopLeftCorner(GuiGraphics guiGraphics, int x, int y) {
        guiGraphics.hLine(x, x + DASH_LENGTH - 2, y, BORDER_COLOR);
        guiGraphics.vLine(x, y, y + DASH_LENGTH - 2, BORDER_COLOR);
    }

    private void drawTopRightCorner(GuiGraphics guiGraphics, int x, int y) {
        guiGraphics.hLine(x - DASH_LENGTH + 2, x, y, BORDER_COLOR);
        guiGraphics.vLine(x, y, y + DASH_LENGTH - 2, BORDER_COLOR);
    }

    private void drawBottomLeftCorner(GuiGraphics guiGraphics, int x, int y) {
        guiGraphics.hLine(x, x + DASH_LENGTH - 2, y, BORDER_COLOR);
        guiGraphics.vLine(x, y - DASH_LENGTH + 2, y, BORDER_COLOR);
    }

    private void drawBottomRightCorner(GuiGraphics guiGraphics, int x, int y) {
        guiGraphics.hLine(x - DASH_LENGTH + 2, x, y, BORDER_COLOR);
        guiGraphics.vLine(x, y - DASH_LENGTH + 2, y, BORDER_COLOR);
    }

    /**
     * Absolute screen coordinates of the content area, with width and height already clamped to be
     * non-negative.
     */
    public record ContentBounds(int left, int top, int width, int height) {
    }
}
