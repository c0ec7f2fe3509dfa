/*
 * Level map screen: the constructor loads images, centres the map on the current level and places
 * the title, and tick redraws map, level indicators, bouncing marker and buttons each frame.
 * handlePointer drags the map through mapOffset, which clampOffset keeps inside the map, and acts
 * on Go or Save at release. While the tutorial dialog exists it takes all input and replaces
 * marker and buttons. The save offer, purchase and confirmation run as dialog 21, product 10 and
 * dialog 22 across onDialogResult and onPurchase.
 */
package beltanex.games.diamonds;

/**
 * Level map screen. It scrolls a map centred on the current level and draws a bouncing marker with
 * the level title, plus Go and Save buttons. It shows a tutorial dialog until slot 0 of
 * tutorialShown is set.
 */
public final class MapScreen extends Widget {

    public MapScreen(GameCanvas layer, DiamondsGame diamondsGame) {
        super(layer, 480, 800);
        this.game = diamondsGame;

        // Load resources and calculate stuff.
        mapImage = GameScreen.loadImage("map");
        
        mapIndicator = GameScreen.loadImage("mapInd");
        mapTiles = GameScreen.loadImage("mapArr");
        gameButton = GameScreen.loadImage("gameButton");
        buttonWidth = gameButton.bitmap.getWidth();
        buttonHeight = gameButton.bitmap.getHeight();
        // The button image holds three equal parts, left end, middle and right end; drawButton
        // tiles the middle part between the ends.
        segmentWidth = buttonWidth / 3;
        goButtonWidth = 130 + game.buttonFont.stringWidth("Go!");

        saveButtonWidth = 130 + game.buttonFont.stringWidth("Save game");

        // Touch rectangles as left, top, right, bottom; each reaches 10 pixels past the drawn
        // button on its inner and upper edges.
        goBounds = new int[] { width - goButtonWidth - 10, height
                - buttonHeight - 10, width,
                height };
        saveBounds = new int[] { 0, height
                - buttonHeight - 10, saveButtonWidth + 10,
                height };

        mapWidth = mapImage.bitmap.getWidth();
        mapHeight = mapImage.bitmap.getHeight();

        mapOffset = new int[2];
        mapPoint = GameLayout.levelPositions[LevelProgress
                .getLevelIndex()];
        // Centres the level point on screen, then clamps: with a 480-wide screen, a level at x 100
        // gives 140, clamped to 0, while x 900 on a 1200-wide map gives -660, inside the limit of
        // -720.
        mapOffset[0] = width
                / 2
                - mapPoint[0];
        mapOffset[1] = height
                / 2
                - mapPoint[1];
        clampOffset();

        lastTickTime = toFrameTime(canvas.game.currentTime());

        // Get title text and calculate position.
        headingText = LevelProgress.getLevelTitle();
        int textWidth = game.titleFont.stringWidth(headingText);
        // The title is centred over the level but moved back inside the map if it would cross
        // either edge.
        textX = mapPoint[0] - textWidth / 2;
        if (textX < 0)
            textX = 1;
        else if (textX + textWidth > mapWidth)
            textX = mapWidth - 1 - textWidth;
        textY = mapPoint[1] - mapTiles.bitmap.getHeight() / 2;
        
        
        if (!DiamondsGame.tutorialShown[0]) {
            // The tutorial box sits in the lower right: for 480x800 it is at x 160, y 532, 320
            // wide and 226 high.
            dialog = new MascotTutorial(canvas, width - (width / 3 << 1), height / 3 << 1, width / 3 << 1, height / 3 - height / 20, new Integer(0), game.buttonFont);
        }
    }

    private void drawButton(int x, String str, int width) {
        graphics.drawImageTransformed(gameButton, 0, 0, segmentWidth, buttonHeight, 0, x, height
                - buttonHeight, 0x14);
        for (int i = segmentWidth; i < width - segmentWidth; i += segmentWidth)
            graphics.drawImageTransformed(gameButton, segmentWidth, 0, segmentWidth, buttonHeight, 0,
                    x + i, height - buttonHeight, 0x14);
        graphics.drawImageTransformed(gameButton, segmentWidth << 1, 0, segmentWidth, buttonHeight, 0, x
                + width - segmentWidth, height - buttonHeight, 0x14);
        // The text line is centred vertically: with a 60-high button and a 20-high line it starts
        // 40 above the bottom, leaving 20 above and below.
        game.buttonFont.drawString(graphics, str, x + width / 2, height
                - (buttonHeight - game.buttonFont.lineHeight >> 1) - game.buttonFont.lineHeight, 2);
    }

    /**
     * Keeps each offset between the screen size minus the map size and 0; the lower bound is
     * applied last, so a map smaller than the screen is pinned to the right or bottom edge.
     */
    private void clampOffset() {
        if (mapOffset[0] > 0)
            mapOffset[0] = 0;
        if (mapOffset[1] > 0)
            mapOffset[1] = 0;
        if (mapOffset[0] < width
                - mapWidth)
            mapOffset[0] = width- mapWidth;
        if (mapOffset[1] < height
                - mapHeight)
            mapOffset[1] = height- mapHeight;
    }

    /**
     * No manual saving when every level is saved anyway, or at a checkpoint. The Save button, its touch area and the
     * save offer all follow this.
     */
    private static boolean canSave() {
        return !DiamondsGame.saveEveryLevel
                && !LevelProgress.isCheckpoint();
    }
    
    @Override
    public final void onPurchase(int product, boolean ok) {
        switch (product) {
        case 10:
            // A successful purchase applies the offer, saves game and progress, and swaps the open
            // dialog for confirmation dialog 22; a failure only closes the dialog.
            if (ok) {
                DiamondsGame.applySpecialOffer((GemBoardScreen) null);
                try {
                    game.writeSave("DIA2MYD");
                } catch (RecordStoreException e) {
                }
                LevelProgress.saveProgress(game);
                game.closeDialog();
                game.showDialog(
                        22, null);
            } else {
                game.closeDialog();
            }
            break;
        }
    }

    @Override
    public final void onPurchaseResult(boolean ok) {
        onPurchase(DiamondsGame.pendingProduct, ok);
    }
    private MascotTutorial dialog = null;
    @Override
    public final boolean handlePointer(int action, int x, int y) {
        // The tutorial takes every pointer event, with coordinates shifted to its own origin, and
        // the map ignores input meanwhile.
        if (dialog != null) {
            dialog.handlePointer(action, x - dialog.x, y - dialog.y);
        } else {
            switch (action) {
            case 0:
                lastX = x;
                lastY = y;
                break;
            // Each drag step adds the distance since the last point, e.g. 100,300 to 130,290 adds
            // 30 and -10; steps inside the Go area keep the old last point, so the next step
            // outside applies the whole distance.
            case 1:
                if (!DiamondsGame.isInside(goBounds, x, y)) {
                    mapOffset[0] += x - lastX;
                    mapOffset[1] += y - lastY;
                    lastX = x;
                    lastY = y;
                    clampOffset();
                }
                break;
            // A release on Go switches to screen 101 with transition 3; elsewhere only the Save
            // area counts, and only while saving is allowed.
            case 2:
                if (DiamondsGame.isInside(goBounds, x, y)) {
                    canvas.transition = 3;
                    game.switchScreen(101);
                } else {
                    if (canSave() && DiamondsGame.isInside(saveBounds, x, y))
                        game.showDialog(21,
                                null);
                }
                break;
            }
        }
        return false;
    }

    @Override
    public final boolean handleMessage(Object obj) {
        boolean result = false;
        // super.handleMessage runs for every message, but its result is returned only for messages
        // that are not tutorial tokens.
        boolean flag = super.handleMessage(obj);
        if (obj == TutorialScreen.pageToken || obj == TutorialScreen.stateToken) {
            // Tutorial navigation is left to the tutorial itself.
        } else if (obj == TutorialScreen.doneToken) {
            // Marks the tutorial seen and saves it, so later map screens skip it.
            DiamondsGame.tutorialShown[0] = true;
            try {
                game.writeSave("DIA2MYD");
            } catch (RecordStoreException e) {
            }
            // The dialog field stays set until tick sees isFinished() and drops it.
            dialog.slideOut();
        } else {
            result = flag;
        }
        return result;
    }

    @Override
    public final void dispose() {
        gameButton = null;
        mapTiles = null;
        mapIndicator = null;
        mapImage = null;
        mapPoint = null;
        mapOffset = null;
        saveBounds = null;
        goBounds = null;
        headingText = null;
        game = null;
        dialog = null;
        super.dispose();
        System.gc();
    }

    @Override
    public final void onDialogResult(Object obj) {
        if (game.currentDialog != null) {
            int choice = game.currentDialog.getSelectedIndex();
            switch (game.currentDialog.dialogType) {
            case 21:
                // Option 0 of the save offer starts buying product 10, whose outcome arrives in
                // onPurchase.
                if (choice == 0)
                    game.buyProduct(10);
                else
                    game.closeDialog();
                break;
            case 22:
                game.closeDialog();
                break;
            }
        }
    }

    @Override
    public final boolean tick() {
        // The pending flag is cleared when the offer is queued, so it appears once per request and
        // only while this screen is visible and saving is allowed.
        if (visible && game.saveOfferPending && canSave()) {
            game.saveOfferPending = false;
            game.queueDialog(21,
                    null);
        }

        // Draw the background.
        drawBackground();

        // Draw the map background.
        graphics.translate(mapOffset[0], mapOffset[1]);
        graphics.drawImageAligned(mapImage, 0, 0, 0x14);

        // Draw level indicators.
        for (int i = 0; i <= LevelProgress
                .getLevelIndex(); i++)
            graphics.drawImageAligned(
                    mapIndicator,
                    GameLayout.levelPositions[i][0],
                    GameLayout.levelPositions[i][1],
                    3);

        if (dialog == null) {
            // Work out animation stuff.
            int frameDiff = (int) (now - lastTickTime);
            if (frameDiff >= 1000) {
                lastTickTime = now;
                frameDiff = 0;
            }

            // Draw the bouncing marker above the current level.
            int arrowOffset = ((20 * DiamondsGame.linearFade[127 * (1000 - frameDiff) / 1000]) >> 10);
            // Elapsed time restarts every 1000 ms, giving a one-second cycle, and values above 10
            // are mirrored as 20 minus the value, e.g. 14 becomes 6.
            if (arrowOffset > 10)
                arrowOffset = 20 - arrowOffset;
            graphics.drawImageAligned(mapTiles, mapPoint[0], textY
                    - arrowOffset, 0x21);

            // Draw the title text.
            game.titleFont.drawString(graphics, headingText, textX, textY
                    - arrowOffset - mapTiles.bitmap.getHeight()
                    - game.titleFont.lineHeight - 2, 0);

            // Translation is reset before the buttons so they are drawn in screen coordinates, not
            // moved with the map.
            resetTranslation();
            drawButton(width - goButtonWidth, "Go!",
                    goButtonWidth);
            if (canSave())
                drawButton(0, "Save game", saveButtonWidth);
        } else {
            resetTranslation();
            dialog.visible = true;
            
            try {
                dialog.draw(graphics, now);
            } catch (Exception e) {
                
            }
            // Once the dialog reports finished it is disposed and cleared, so the next tick draws
            // the marker and buttons again and input returns to the map.
            if (dialog.isFinished()) {
                dialog.dispose();
                dialog = null;
            }
        }

        return false;
    }

    private DiamondsGame game;
    private Image mapImage, mapIndicator, mapTiles, gameButton;
    private int buttonWidth, buttonHeight, segmentWidth;
    private int goButtonWidth, saveButtonWidth;
    private int[] goBounds, saveBounds;
    private int mapWidth, mapHeight;
    private int[] mapOffset, mapPoint;
    private long lastTickTime;
    private String headingText;
    private int textX, textY;
    private int lastX, lastY;
}
