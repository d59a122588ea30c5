/*
 * Holds the state for a battle screen drawn on a staggered cell grid: lazily loaded image sets, a
 * running score, and scratch arrays of candidate points, each with a parallel flag array. Grid
 * rows are 11 pixels tall and cells 44 wide, with odd rows shifted by 22. Candidate lists are
 * rebuilt around a point, and a flag is set to 1 when its point lies outside 0..1498 by 0..844 or
 * on a grid cell holding 0. updateBlockedFlags reads goalPositions and mostly only raises flags,
 * so it must run after buildWideBlockPoints. Mirrored image crops are kept in a cache shared by
 * every instance.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class BattleCanvas extends Canvas implements Runnable {
    public GameMain game;

    public Animation hud;

    public Animation altAnim;

    public Sprite[] sprites;

    public Enemy[] boxes;

    public ResourceLoader loader;

    /**
     * Shared by every instance and written only by cropCachedImage, which stores entries under the
     * key prefix TI.
     */
    private static ImageCache imageCache = new ImageCache(70);

    /**
     * Rebuilt by buildBlockPoints as 117 {x, y} points; alive[i] belongs to positions[i].
     */
    public int[][] positions;

    /**
     * Rebuilt by buildWideBlockPoints as the first 41 points of that same layout; blocked[i]
     * describes goalPositions[i].
     */
    public int[][] goalPositions;

    /**
     * The five exits built by computeNeighbors; counts[i] is 1 when exit i cannot be used.
     */
    public int[][] exitPositions;

    /**
     * Needs at least 117 slots, since buildBlockPoints clears exactly that many.
     */
    public int[] alive;

    /**
     * Needs at least 41 slots; 1 excludes the matching goalPositions entry and 0 leaves it open.
     */
    public int[] blocked;

    /**
     * Needs at least 5 slots, one for each exitPositions entry.
     */
    public int[] counts;

    /**
     * Only its row parity (cursorY / 11 % 2) is read, by isFreeCell.
     */
    public int cursorY;

    public int score;

    /**
     * Indexed [row][column] with row = y / 11; the column is x / 44 on even rows and (x - 22) / 44
     * on odd rows.
     */
    public int[][] grid;

    public Image[] backgroundImages;

    public Image[] bazhImages;

    public Image[] attackImages;


    private void loadImages2() {
        // Each set loads only while its array is null, so repeated calls cost nothing until
        // unloadImages runs. File names are prefix + index + .png, e.g. fbkg0.png to fbkg2.png.
        if (backgroundImages == null) {
            backgroundImages = new Image[3];

            for (int i = 0; i < 3; i++) {
                backgroundImages[i] = loader.loadImage(new StringBuffer().append("fbkg").append(String.valueOf(i)).append(".png").toString());
            }
        }

        if (bazhImages == null) {
            bazhImages = new Image[2];

            for (int i = 0; i < 2; i++) {
                bazhImages[i] = loader.loadImage(new StringBuffer().append("bzh").append(String.valueOf(i)).append(".png").toString());
            }
        }

        if (attackImages == null) {
            attackImages = new Image[2];

            for (int i = 0; i < 2; i++) {
                attackImages[i] = loader.loadImage(new StringBuffer().append("att").append(String.valueOf(i)).append(".png").toString());
            }
        }
    }

    private void unloadImages() {
        // Dropping the arrays makes the next loadImages2 reload all seven images. The loader's
        // cache is cleared as well before the VM is asked to collect.
        backgroundImages = null;
        bazhImages = null;
        attackImages = null;
        loader.clearCache();
        System.gc();
    }

    // Checks the diagonal neighbour cell in direction d on the staggered grid.
    private boolean isFreeCell(int d, int x, int y) {
        // Starts as free and becomes false only when the cell read holds 1 or more (value - 1 >=
        // 0). A value of 0 or below, or a d outside 0..3, returns true.
        boolean flag = true;
        if (d == 0) {
            // Row parity comes from cursorY, not y, and it chooses the column formula. d 0 and 2
            // look one row up, d 1 and 3 one row down; d 0 and 3 look one column right, d 1 and 2
            // one column left. Example: d 0, cursorY 22 (row 2, even), x 110, y 22 reads
            // grid[1][(110 - 22) / 44 + 1] = grid[1][3]. There is no bounds check, so y must not
            // be on the first or last row.
            if (cursorY / 11 % 2 == 0) {
                if (grid[y / 11 - 1][(x - 22) / 44 + 1] - 1 >= 0) {
                    flag = false;
                }
            } else if (grid[y / 11 - 1][x / 44 + 1] - 1 >= 0) {
                flag = false;
            }
        } else if (d == 1) {
            if (cursorY / 11 % 2 == 0) {
                if (grid[y / 11 + 1][x / 44 - 1] - 1 >= 0) {
                    flag = false;
                }
            } else if (grid[y / 11 + 1][(x + 22) / 44 - 1] - 1 >= 0) {
                flag = false;
            }
        } else if (d == 2) {
            if (cursorY / 11 % 2 == 0) {
                if (grid[y / 11 - 1][x / 44 - 1] - 1 >= 0) {
                    flag = false;
                }
            } else if (grid[y / 11 - 1][(x + 22) / 44 - 1] - 1 >= 0) {
                flag = false;
            }
        } else if (d == 3) {
            if (cursorY / 11 % 2 == 0) {
                if (grid[y / 11 + 1][(x - 22) / 44 + 1] - 1 >= 0) {
                    flag = false;
                }
            } else if (grid[y / 11 + 1][x / 44 + 1] - 1 >= 0) {
                flag = false;
            }
        }

        return flag;
    }

    private void addScore(int m, int t) {
        // Adds m times a weight for type t: 20 for 0; 30 for 1 and 2; 40 for 6; 50 for 3, 8 and
        // 12; 60 for 4, 5, 7 and 13; 70 for 9 to 11; 80 for 14. Any other t adds nothing. Example:
        // m 3 with t 14 adds 240.
        if (t == 0) {
            score += m * 20;
        } else if (t == 1) {
            score += m * 30;
        } else if (t == 2) {
            score += m * 30;
        } else if (t == 3) {
            score += m * 50;
        } else if (t == 4) {
            score += m * 60;
        } else if (t == 5) {
            score += m * 60;
        } else if (t == 6) {
            score += m * 40;
        } else if (t == 7) {
            score += m * 60;
        } else if (t == 8) {
            score += m * 50;
        } else if (t == 9) {
            score += m * 70;
        } else if (t == 10) {
            score += m * 70;
        } else if (t == 11) {
            score += m * 70;
        } else if (t == 12) {
            score += m * 50;
        } else if (t == 13) {
            score += m * 60;
        } else if (t == 14) {
            score += m * 80;
        }
    }

    private static boolean rectsOverlap(int x2, int y2, int w2, int h2, int x1, int y1, int w1, int h1) {
        // Returns false only when one rectangle lies strictly beyond an edge of the other, so
        // rectangles that just touch count as overlapping. Example: x1 0, w1 10 and x2 10 gives 10
        // < 10, which is false, so the result is true. The test expects non-negative widths and
        // heights.
        if (x1 + w1 < x2 || y1 + h1 < y2 || x1 > x2 + w2 || y1 > y2 + h2) {
            return false;
        } else {

            return true;
        }
    }

    private void computeNeighbors(int x, int y) {
        // The exits are the point 22 pixels left on the same row, plus the points one row up and
        // one row down at x - 44 and at x.
        exitPositions = new int[][]{{x - 22, y}, {x - 44, y - 11}, {x - 44, y + 11}, {x, y + 11}, {x, y - 11}};

        int j;
        // Clearing first matters because the loop below only ever sets flags to 1.
        for (int i = 0; i < 5; i++) {
            counts[i] = 0;
        }

        for (int i = 0; i < 5; i++) {
            // An off-map exit is flagged and clamped to (0, 0) so the grid lookup below stays in
            // range. That lookup then reads grid[0][0], which cannot clear the flag.
            if (exitPositions[i][0] < 0 || exitPositions[i][1] < 0 || exitPositions[i][0] > 1498 || exitPositions[i][1] > 844) {
                counts[i] = 1;
                exitPositions[i][0] = 0;
                exitPositions[i][1] = 0;
            }

            // A grid value of exactly 0 marks the exit unusable. On odd rows, Java division
            // truncates toward zero, so x from 0 to 21 still maps to column 0, not -1.
            if (exitPositions[i][1] / 11 % 2 == 0) {
                j = (exitPositions[i][1] / 11 + 0) - 0;

                if ((grid[j][exitPositions[i][0] / 44] - 1) == -1) {
                    counts[i] = 1;
                }
            } else {
                j = (exitPositions[i][1] / 11 + 0) - 0;

                if ((grid[j][(exitPositions[i][0] - 22) / 44] - 1) == -1) {
                    counts[i] = 1;
                }
            }
        }
    }

    private void buildBlockPoints(int x, int y) {
        // Every point is shifted 22 pixels left of its offset. Entries run roughly outward from
        // the centre, up to 154 pixels sideways and 77 rows, and the first 41 match goalPositions.
        // Entries 5, 7, 9 and 11 are the four diagonal neighbours one row up or down, the same
        // points computeNeighbors checks. Some slots repeat a point, such as the -0 and +0
        // offsets, so the 117 slots are not all distinct.
        positions = new int[][]{{x - 22, y},
            {x - 22, y - 22},
            {x - 22, y + 22},
            {x - 44 - 22, y},
            {x + 44 - 22, y},
            {x + 22 - 22, y + 11},
            {x + 44 - 22, y + 22},
            {x + 22 - 22, y - 11},
            {x + 44 - 22, y - 22},
            {x - 22 - 22, y + 11},
            {x - 44 - 22, y + 22},
            {x - 22 - 22, y - 11},
            {x - 44 - 22, y - 22},
            {x - 22 - 22, y - 33},
            {x + 22 - 22, y - 33},
            {x - 22 - 22, y + 33},
            {x + 22 - 22, y + 33},
            {x - 66 - 22, y - 11},
            {x - 66 - 22, y + 11},
            {x + 66 - 22, y - 11},
            {x + 66 - 22, y + 11},
            {x + 66 - 22, y + 33},
            {x + 66 - 22, y - 33},
            {x - 66 - 22, y + 33},
            {x - 66 - 22, y - 33},
            {x - 44 - 22, y - 44},
            {x + 44 - 22, y - 44},
            {x - 44 - 22, y + 44},
            {x + 44 - 22, y + 44},
            {x - 88 - 22, y - 22},
            {x - 88 - 22, y + 22},
            {x + 88 - 22, y - 22},
            {x + 88 - 22, y + 22},
            {x + 88 - 22, y + 44},
            {x + 88 - 22, y - 44},
            {x - 88 - 22, y + 44},
            {x - 88 - 22, y - 44},
            {x - 22, y - 44},
            {x - 22, y + 44},
            {x - 22 - 88, y},
            {x - 22 + 88, y},
            {x - 66 - 22, y - 55},
            {x + 66 - 22, y - 55},
            {x - 22 - 22, y - 55},
            {x + 22 - 22, y - 55},
            {x - 66 - 22, y + 55},
            {x + 66 - 22, y + 55},
            {x - 22 - 22, y + 55},
            {x + 22 - 22, y + 55},
            {x - 110 - 22, y - 33},
            {x - 110 - 22, y + 33},
            {x - 110 - 22, y - 11},
            {x - 110 - 22, y + 11},
            {x + 110 - 22, y - 33},
            {x + 110 - 22, y + 33},
            {x + 110 - 22, y - 11},
            {x + 110 - 22, y + 11},
            {x + 110 - 22, y + 55},
            {x + 110 - 22, y - 55},
            {x - 110 - 22, y + 55},
            {x - 110 - 22, y - 55},
            {x - 88 - 22, y - 66},
            {x + 88 - 22, y - 66},
            {x - 0 - 22, y - 66},
            {x + 0 - 22, y - 66},
            {x - 44 - 22, y - 66},
            {x + 44 - 22, y - 66},
            {x - 88 - 22, y + 66},
            {x + 88 - 22, y + 66},
            {x - 0 - 22, y + 66},
            {x + 0 - 22, y + 66},
            {x - 44 - 22, y + 66},
            {x + 44 - 22, y + 66},
            {x - 132 - 22, y - 44},
            {x - 132 - 22, y + 44},
            {x - 132 - 22, y - 0},
            {x - 132 - 22, y + 0},
            {x - 132 - 22, y - 22},
            {x - 132 - 22, y + 22},
            {x + 132 - 22, y - 44},
            {x + 132 - 22, y + 44},
            {x + 132 - 22, y - 0},
            {x + 132 - 22, y + 0},
            {x + 132 - 22, y - 22},
            {x + 132 - 22, y + 22},
            {x + 132 - 22, y + 66},
            {x + 132 - 22, y - 66},
            {x - 132 - 22, y + 66},
            {x - 132 - 22, y - 66},
            {x - 110 - 22, y - 77},
            {x + 110 - 22, y - 77},
            {x - 22 - 22, y - 77},
            {x + 22 - 22, y - 77},
            {x - 66 - 22, y - 77},
            {x + 66 - 22, y - 77},
            {x - 110 - 22, y + 77},
            {x + 110 - 22, y + 77},
            {x - 22 - 22, y + 77},
            {x + 22 - 22, y + 77},
            {x - 66 - 22, y + 77},
            {x + 66 - 22, y + 77},
            {x - 154 - 22, y - 55},
            {x - 154 - 22, y + 55},
            {x - 154 - 22, y - 11},
            {x - 154 - 22, y + 11},
            {x - 154 - 22, y - 33},
            {x - 154 - 22, y + 33},
            {x + 154 - 22, y - 55},
            {x + 154 - 22, y + 55},
            {x + 154 - 22, y - 11},
            {x + 154 - 22, y + 11},
            {x + 154 - 22, y - 33},
            {x + 154 - 22, y + 33},
            {x + 154 - 22, y + 77},
            {x + 154 - 22, y - 77},
            {x - 154 - 22, y + 77},
            {x - 154 - 22, y - 77}
        };

        // Only alive is reset here; no bounds or grid test is applied to these points.
        for (int i = 0; i < 117; i++) {
            alive[i] = 0;
        }
    }

    private void buildWideBlockPoints(int x, int y) {
        // Uses the same first 41 offsets as buildBlockPoints, so index i means the same relative
        // cell in both arrays.
        goalPositions = new int[][]{{x - 22, y},
            {x - 22, y - 22},
            {x - 22, y + 22},
            {x - 44 - 22, y},
            {x + 44 - 22, y},
            {x + 22 - 22, y + 11},
            {x + 44 - 22, y + 22},
            {x + 22 - 22, y - 11},
            {x + 44 - 22, y - 22},
            {x - 22 - 22, y + 11},
            {x - 44 - 22, y + 22},
            {x - 22 - 22, y - 11},
            {x - 44 - 22, y - 22},
            {x - 22 - 22, y - 33},
            {x + 22 - 22, y - 33},
            {x - 22 - 22, y + 33},
            {x + 22 - 22, y + 33},
            {x - 66 - 22, y - 11},
            {x - 66 - 22, y + 11},
            {x + 66 - 22, y - 11},
            {x + 66 - 22, y + 11},
            {x + 66 - 22, y + 33},
            {x + 66 - 22, y - 33},
            {x - 66 - 22, y + 33},
            {x - 66 - 22, y - 33},
            {x - 44 - 22, y - 44},
            {x + 44 - 22, y - 44},
            {x - 44 - 22, y + 44},
            {x + 44 - 22, y + 44},
            {x - 88 - 22, y - 22},
            {x - 88 - 22, y + 22},
            {x + 88 - 22, y - 22},
            {x + 88 - 22, y + 22},
            {x + 88 - 22, y + 44},
            {x + 88 - 22, y - 44},
            {x - 88 - 22, y + 44},
            {x - 88 - 22, y - 44},
            {x - 22, y - 44},
            {x - 22, y + 44},
            {x - 22 - 88, y},
            {x - 22 + 88, y}
        };

        // updateBlockedFlags depends on this reset, because most of its branches only set flags.
        for (int i = 0; i < 41; i++) {
            blocked[i] = 0;
        }
    }

    private void updateBlockedFlags(int tx) {
        // These types leave only the four diagonal neighbours (indices 5, 7, 9, 11) open and block
        // everything else, including the centre.
        if (tx == 0 || tx == 1 || tx == 2 || tx == 3 || tx == 4 || tx == 5 || tx == 6 || tx == 9 || tx == 10 || tx == 13 || tx == 14) {
            for (int i = 0; i < 41; i++) {
                blocked[i] = 1;
            }

            blocked[5] = 0;
            blocked[7] = 0;
            blocked[9] = 0;
            blocked[11] = 0;
        } else if (tx == 7 || tx == 8) {
            blocked[0] = 1;
            blocked[5] = 1;
            blocked[7] = 1;
            blocked[9] = 1;
            blocked[11] = 1;
        } else if (tx == 12) {
            blocked[0] = 1;

            for (int i = 25; i < 41; i++) {
                blocked[i] = 1;
            }
        } else if (tx == 11) {
            // Type 11 blocks only the centre. A type outside 0..14 applies no type mask.
            blocked[0] = 1;
        }

        // The terrain test runs after the type mask, so it can re-block diagonals the first branch
        // reopened. The bounds clamp and the zero-cell test work as in computeNeighbors.
        for (int i = 0; i < 41; i++) {
            if (goalPositions[i][0] < 0 || goalPositions[i][1] < 0 || goalPositions[i][0] > 1498 || goalPositions[i][1] > 844) {
                blocked[i] = 1;
                goalPositions[i][0] = 0;
                goalPositions[i][1] = 0;
            }

            if (goalPositions[i][1] / 11 % 2 == 0) {
                int y = (goalPositions[i][1] / 11 + 0) - 0;

                if ((grid[y][goalPositions[i][0] / 44] - 1) == -1) {
                    blocked[i] = 1;
                }
            } else {
                int y = (goalPositions[i][1] / 11 + 0) - 0;

                if ((grid[y][(goalPositions[i][0] - 22) / 44] - 1) == -1) {
                    blocked[i] = 1;
                }
            }
        }
    }

    // Crops a region of the image (transform 2) and caches it under "TI" + key.
    public static Image cropCachedImage(Image image, int x, int y, int w, int h, String key) {
        Image imageGetTI;

        // The cache key is TI + key, so a key always returns the first crop made under it,
        // whatever image or region later calls pass.
        if ((imageGetTI = (Image) imageCache.get(new StringBuffer().append("TI").append(key).toString())) != null) {
            return imageGetTI;
        }

        try {
            // Transform 2 is Sprite.TRANS_MIRROR in MIDP, so the region comes back mirrored left
            // to right.
            imageGetTI = Image.createImage(image, x, y, w, h, 2);
            imageCache.put(imageGetTI, new StringBuffer().append("TI").append(key).toString());

            return imageGetTI;
        } catch (Exception exception) {
            // A failed crop is not cached, so callers get null and the next call with the same key
            // tries again.
            exception.printStackTrace();
        }

        return null;
    }
}
