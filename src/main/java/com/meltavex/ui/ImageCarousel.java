package com.meltavex.ui;

import com.meltavex.core.util.TextUtil;
import com.meltavex.base.AppManager;
import com.meltavex.base.GameCanvas;
import com.meltavex.base.ListPage;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All carousel state is static and shared by every instance. Title instances only draw the top
 * strip and their text.
 */
public final class ImageCarousel {
	private static Image[] images;  // the images shown on the carousel
	private static Vector slots;      // slot Vector, save the images
	private static int scrollOffset;    // current x offset of the scroll animation
	private static boolean scrollingLeft;   // flip left flag
	private static boolean scrollingRight;  // flip right flag

	private static int firstSlotX;      // the first(left) slot x start
	private static int centerX;         // the center slot x start
	private static int lastSlotX;       // the last(right) slot x start

	private static int currentIndex;    // current center item index in the images array
	private static int leftCount;       // how many slot items on the left side
	private static int rightCount;      // how many slot items on the right side
	private static int slotCount;       // slots count in total
	private static int imageWidth;      // width of image, use for calculation
	private static int slotWidth;       // slot width
	private static int imageCount;      // count of elements in the images array

	private static int carouselWidth;   // carousel width
	private static int carouselLeft;    // where start to show on the left of carousel
	private static boolean initialized;
	private static int tileCount;

	private int blinkFrame = -2; // vertical offset of the blinking icon

	public String title;
	private int titleY;

	public ImageCarousel(String title) {
		this.title = TextUtil.clipText(ListPage.listFont, title, ListPage.screenWidth - 30);
		// Centres one text line in the 29-pixel strip. With lineHeight 15, titleY is (29-15)>>1 =
		// 7.
		titleY = (29 - ListPage.lineHeight) >> 1;
	}

	public ImageCarousel(Image[] icons) {
		// Only the first non-null icon array initialises the carousel; later arrays are ignored.
		if (icons != null && initialized == false) {
			images = icons;
			initCarousel();
			initialized = true;
		}
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	/** At logout: the next carousel is laid out again, centred on the first tab. */
	public static void reset() {
		initialized = false;
		currentIndex = 0;
	}
	// init carousel, using images[] only
	private static void initCarousel() {
		imageCount = images.length;
		// Every image is laid out with the width of images[0], so the array must not be empty.
		imageWidth = images[0].getWidth();
		slots = new Vector();

		// With imageWidth 24 on a 240-wide screen, carouselWidth is 58 and carouselLeft is 120-29
		// = 91.
		carouselWidth = (imageWidth << 1) + 10;
		carouselLeft = (ListPage.screenWidth >> 1) - (carouselWidth >> 1);

		// (240-58)/6 = 30. The 25..40 clamp also keeps each animation step in paint at 4 pixels or
		// more.
		slotWidth = (ListPage.screenWidth - carouselWidth) / 6;
		if (slotWidth < 25) {
			slotWidth = 25;
		} else if (slotWidth > 40) {
			slotWidth = 40;
		}

		// (91-10)/30 gives 2 slots per side, 5 in all, capped at imageCount. When capping leaves
		// an even count, the left side takes the extra one: 4 images give leftCount 2 and
		// rightCount 1.
		slotCount = (carouselLeft - 10) / slotWidth;
		leftCount = slotCount;
		slotCount = (leftCount << 1) + 1;
		if (slotCount > imageCount) {
			slotCount = imageCount;
		}
		int mod = (slotCount - 1) % 2;
		leftCount = (slotCount - 1) / 2;
		if (mod > 0) {
			leftCount++;
		}
		rightCount = slotCount - leftCount - 1;
		// Left slots wrap from the end of the array, then the centre and right slots come from
		// index 0. With 6 images and leftCount 2, the slots hold images 4,5,0,1,2.
		for (int i = 0; i < leftCount; i++) {
			slots.addElement(images[imageCount - leftCount + i]);
		}

		for (int i = 0; i < slotCount - leftCount; i++) {
			slots.addElement(images[i]);
		}

		// For the numbers above: firstSlotX = 91-60+2 = 33, centerX = 91+17 = 108, lastSlotX =
		// 91+58+30-24 = 155.
		firstSlotX = carouselLeft - slotWidth * leftCount + 2;
		centerX = carouselLeft + ((carouselWidth - imageWidth) >> 1);
		lastSlotX = carouselLeft + carouselWidth + slotWidth - imageWidth;

		// Number of 16-pixel background tiles. 240/16+1 = 16 covers the width.
		tileCount = ListPage.screenWidth / 16 + 1;
	}

	// pointer func, according to press position
	public final void onPointerPress(int x, int y) {
		if (title != null) {
			return;
		}
		// 29 is the strip height. Presses between the arrows do nothing.
		if (y <= 29) {  // press at image area
			if (x < carouselLeft) { // press at left triangle
				scrollStep(3);
			} else if (x > carouselLeft + carouselWidth) { // press at right triangle
				scrollStep(4);
			}
		}
	}

	public static void scrollStep(int direction) {
		// Ignored while an animation runs, so the slot list grows by at most one. paint removes
		// the surplus slot when the animation ends.
		if (images == null || scrollingLeft == true
				|| scrollingRight == true) {
			return;
		}
		switch (direction) {
		case 3:
			scrollingRight = true;
			if (currentIndex > 0) {
				currentIndex --;
			} else {
				currentIndex = imageCount - 1;
			}
			GameCanvas.showScreen(currentIndex, 2);
			if (currentIndex - leftCount >= 0) {
				slots.insertElementAt(images[currentIndex - leftCount], 0);
			} else {
				// This is currentIndex-leftCount wrapped by imageCount, since slotCount =
				// leftCount+rightCount+1. With 6 images, leftCount 2 and currentIndex 1, it gives
				// 5.
				slots.insertElementAt(images[currentIndex + rightCount + 1 + imageCount - slotCount], 0);
			}
			break;
		case 4:
			scrollingLeft = true;
			if (currentIndex < imageCount - 1) {
				currentIndex++;
			} else {
				currentIndex = 0;
			}
			GameCanvas.showScreen(currentIndex, 1);
			if (currentIndex + rightCount < imageCount) {
				slots.addElement(images[currentIndex + rightCount]);
			} else {
				// Wraps the new right slot. With 6 images, rightCount 2 and currentIndex 5, it
				// gives 1.
				slots.addElement(images[rightCount + currentIndex - imageCount]);
			}
			break;
		}
	}


	public final void paint(Graphics g) {
		g.setFont(ListPage.listFont);
		// paint ListPage top background
		for (int i=0; i< tileCount; i++) {
			g.drawImage(ListPage.topIcons[0], i << 4, 0, Graphics.TOP | Graphics.LEFT);
		}

		if (title != null && title.length() > 0) {
			g.setColor(0xffffff);
			g.drawString(title, 25, titleY, Graphics.TOP | Graphics.LEFT);
		} else {
			if (images != null) {

				g.drawImage(ListPage.topIcons[1], ListPage.screenCenterX, 0, Graphics.TOP | Graphics.HCENTER);
				// handle slots animation
				if (scrollingLeft == true) {
					// stop slot scrolling once the offset passes one slot width
					int targetDiff = slotWidth;
					// The step grows as the offset goes negative: 5, 5, 6, 6... for slotWidth 30.
					// Once past one slot, the offset resets and the now hidden first slot is
					// dropped.
					scrollOffset -= (targetDiff - scrollOffset) / 6;
					if (scrollOffset < -targetDiff) {
						scrollOffset = 0;
						scrollingLeft = false;
						slots.removeElementAt(0);
					}
				} else if (scrollingRight == true) {
					int targetDiff = slotWidth;
					// This mirrors the left scroll. The surplus slot is the last one, which has
					// now slid out.
					scrollOffset += (targetDiff + scrollOffset) / 6;
					if (scrollOffset > targetDiff) {
						scrollOffset = 0;
						scrollingRight = false;
						slots.removeElementAt(slots.size() - 1);
					}
				}
				// paint slots
				// 滚动区域
				g.setClip(firstSlotX - 10, 0, ListPage.screenWidth - 2 * (firstSlotX - 10), 29);
				int offset = 0;
				// During a right scroll the inserted slot sits at index 0, so everything is drawn
				// one slot further left. The growing offset then slides it in.
				if (scrollingRight == true) {
					offset = slotWidth;
				}

				int len = slots.size();
				for (int i = 0; i < len; i ++) {
					Image image = (Image) slots.elementAt(i);
					if (i < leftCount) {
						// Compared by reference. This icon bobs vertically only while the notices
						// page has a new reply or guestbook notice.
						if (image == ListPage.tabIcons[4]) {
							if (AppManager.mainMenu.newReplyNotice == true
									|| AppManager.mainMenu.newGuestbookNotice == true) {
								advanceBlink();
								g.drawImage(image, scrollOffset - offset + firstSlotX + i * slotWidth, 3 + blinkFrame, Graphics.TOP | Graphics.LEFT);
							} else {
								g.drawImage(image, scrollOffset - offset + firstSlotX + i * slotWidth, 3, Graphics.TOP | Graphics.LEFT);
							}
						} else {
							g.drawImage(image, scrollOffset - offset + firstSlotX + i * slotWidth, 3, Graphics.TOP | Graphics.LEFT);
						}
					} else if (i == leftCount) {
						g.drawImage(image, scrollOffset - offset + centerX, 3, Graphics.TOP | Graphics.LEFT);
					} else {
						if (image == ListPage.tabIcons[4]) {
							if (AppManager.mainMenu.newReplyNotice == true
									|| AppManager.mainMenu.newGuestbookNotice == true) {
								advanceBlink();
								g.drawImage(image, scrollOffset - offset + lastSlotX + (i - leftCount - 1) * slotWidth, 3 + blinkFrame, Graphics.TOP | Graphics.LEFT);
							} else {
								g.drawImage(image, scrollOffset - offset + lastSlotX + (i - leftCount - 1) * slotWidth, 3, Graphics.TOP | Graphics.LEFT);
							}
						} else {
							g.drawImage(image, scrollOffset - offset + lastSlotX + (i - leftCount - 1) * slotWidth, 3, Graphics.TOP | Graphics.LEFT);
						}
					}
				}

				// Restores the full-screen clip so the arrows are not cut off.
				g.setClip(0, 0, ListPage.screenWidth, ListPage.screenHeight);
				// paint triangles to switch
				g.drawImage(ListPage.leftArrowIcon, 6, 8, Graphics.TOP | Graphics.LEFT);
				g.drawImage(ListPage.rightArrowIcon, ListPage.screenWidth - 6, 8, Graphics.RIGHT | Graphics.TOP);
			}
		}
	}

	/**
	 * Cycles -2..3 and advances once per draw of the bobbing icon.
	 */
	private void advanceBlink() {
		if (blinkFrame < 3) {
			blinkFrame++;
		} else {
			blinkFrame = -2;
		}
	}

}
