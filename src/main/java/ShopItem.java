/**
 * Holds one shop item's name, description, price, buyable and owned flags, and four effect values
 * that the shop screen shows as up or down arrows. The constructor turns each literal backslash-n
 * pair in the description into a real newline, so Hot\nTea becomes two lines. copy passes the
 * already converted text back through the constructor and copies the effects in setEffects' own
 * argument order.
 */
public class ShopItem {
   //vars
   public String name;
   public String description = "";
   public int price;
   public boolean buyable = false;
   public boolean owned = false;
   public int effectOne = 0;
   public int effectTwo = 0;
   public int effectThree = 0;
   public int effectFour = 0;
   
   public ShopItem(String name, String description, int price, boolean buyable, boolean owned) {
      this.name = name;
      this.description = "";
      this.price = price;
      this.buyable = buyable;
      this.owned = owned;
      // Parse the description if \n is detected
      String rest = description;
      int newlineIndex = rest.indexOf("\\n");
      while (newlineIndex >= 0) {
         this.description += rest.substring(0, newlineIndex) + "\n";
         rest = rest.substring(newlineIndex + 2);
         newlineIndex = rest.indexOf("\\n");
      }
      this.description += rest;
   }
   
   public void setEffects(int effectFour, int effectOne, int effectThree, int effectTwo) {
      this.effectFour = effectFour;
      this.effectOne = effectOne;
      this.effectThree = effectThree;
      this.effectTwo = effectTwo;
   }
   
   public ShopItem copy() {
      ShopItem newItem = new ShopItem(name, description, price, buyable, owned);
      newItem.setEffects(effectFour, effectOne, effectThree, effectTwo);
      return newItem;
   }
}
