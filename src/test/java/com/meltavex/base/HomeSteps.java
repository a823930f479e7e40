package com.meltavex.base;

/** Steps shared by the home page tests (J7-J11). */
public abstract class HomeSteps extends AppHarness {
   /** Logs this seed user in and turns to the own home page tab once its profile is in. */
   static HomePage home(String account, String password) {
      logIn(account, password);
      tab(HomePage.class);
      waitFor("the profile", () -> AppManager.homePage.userId.equals(LoginScreen.userId));
      return waitScreen(HomePage.class);
   }

   /** Moves the selection to the first row holding this text, selects it with the keypad and gives the page shown. */
   static <T extends ListPage> T open(String row, Class<T> page) {
      select(row);
      press(FIRE);
      return waitScreen(page);
   }

   /** Opens another user's home page from the row holding this text; gives it once their profile is in. */
   static HomePage visit(String row) {
      final HomePage page = open(row, HomePage.class);
      waitFor("the profile", () -> page.itemCount > 1);
      return waitScreen(HomePage.class);
   }

   /** Goes back with the right soft key to the page shown before. */
   static <T extends ListPage> T back(Class<T> page) {
      press(RIGHT_SOFT);
      return waitScreen(page);
   }
}
