import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The idol's profile: name, gender, four stats from 0 to 100, RockCredz, a count per shop item and
 * the creation time. Stored through SaveStore as bytes.
 */
public class GameState {
	public static final String RECORD_NAME = "profile";

	private static final int RHYTHM = 0;
	private static final int EGO = 1;
	private static final int STARDOM = 2;
	private static final int HAPPINESS = 3;

	private String name = "";
	private int gender = 0;
	private int petId = -1;
	private int[] stats = new int[4];
	private int money = 0;
	private int[] itemCounts = new int[0];
	private long createdAt = 0;
	/**
	 * Time of hibernation, 0 while awake. The time from then until the next start is not counted
	 * towards the age.
	 */
	private long hibernatedAt = 0;

	public GameState() {
		reset();
	}

	/**
	 * Back to a new game: no idol yet, every stat at 50, no money and no items.
	 */
	public void reset() {
		name = "";
		gender = 0;
		petId = -1;
		for (int i = 0; i < stats.length; i++) {
			stats[i] = 50;
		}
		money = 0;
		itemCounts = new int[GameUtils.shopItems == null ? 0 : GameUtils.shopItems.size()];
		createdAt = System.currentTimeMillis();
		hibernatedAt = 0;
	}

	/**
	 * Gives the new idol its id and starts its age.
	 */
	public void create() {
		petId = 1;
		createdAt = System.currentTimeMillis();
	}

	/**
	 * 0 no idol yet; 2 angry; 4 bored; 3 "whatever"; 5 asleep; 1 happy. Earlier checks win.
	 */
	public int getState() {
		if (petId == -1) {
			return 0;
		}
		if (stats[EGO] >= 75) {
			return 2;
		}
		if (stats[HAPPINESS] < 25) {
			return 4;
		}
		if (stats[RHYTHM] < 25) {
			return 3;
		}
		if (stats[STARDOM] < 25) {
			return 5;
		}
		return 1;
	}

	public int getPetId() {
		return petId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getEyeStyle() {
		return gender;
	}

	/**
	 * Days, hours and minutes since creation, in GameStrings.timeFormat.
	 */
	public String getAge() {
		long minutes = (System.currentTimeMillis() - createdAt) / 60000L;
		return GameStrings.fillThreePlaceholders(GameStrings.timeFormat, Long.toString(minutes / (60 * 24)), Long.toString((minutes / 60) % 24), Long.toString(minutes % 60));
	}

	/**
	 * Scales a stat from 0..100 to 0..max.
	 */
	private int scaled(int stat, int max) {
		return stats[stat] * max / 100;
	}

	public int getRhythm(int max) {
		return scaled(RHYTHM, max);
	}

	public int getEgo(int max) {
		return scaled(EGO, max);
	}

	public int getStardom(int max) {
		return scaled(STARDOM, max);
	}

	public int getHappiness(int max) {
		return scaled(HAPPINESS, max);
	}

	private void addStat(int stat, int amount) {
		stats[stat] = Math.max(0, Math.min(100, stats[stat] + amount));
	}

	public int getMoney() {
		return money;
	}

	public boolean hasMoney() {
		return money > 0;
	}

	public void addMoney(int amount) {
		money += amount;
	}

	/**
	 * Wardrobe reward: Happiness and Ego up by points / 10, Rhythm down by points / 20.
	 */
	public void addExperience(int points) {
		addStat(HAPPINESS, points / 10);
		addStat(EGO, points / 10);
		addStat(RHYTHM, -points / 20);
	}

	/**
	 * Dance Star reward: Rhythm, Stardom and Ego up by percent / 10.
	 */
	public void recordScore(int percent) {
		addStat(RHYTHM, percent / 10);
		addStat(STARDOM, percent / 10);
		addStat(EGO, percent / 10);
	}

	/**
	 * Get To The Gig reward: Happiness, Stardom and Ego up by points / 10.
	 */
	public void addFame(int points) {
		addStat(HAPPINESS, points / 10);
		addStat(STARDOM, points / 10);
		addStat(EGO, points / 10);
	}

	private void applyEffects(ShopItem item) {
		addStat(EGO, item.effectOne);
		addStat(STARDOM, item.effectTwo);
		addStat(RHYTHM, item.effectThree);
		addStat(HAPPINESS, item.effectFour);
	}

	private ShopItem shopItem(int index) {
		return (ShopItem) GameUtils.shopItems.elementAt(index);
	}

	/**
	 * How many of shop item index the player holds.
	 */
	public int getItemCount(int index) {
		return index < itemCounts.length ? itemCounts[index] : 0;
	}

	/**
	 * Takes the price. An item that is buyable but not owned acts at once and is not kept; any
	 * other item is added to the held count.
	 */
	public void buyItem(int index, int price) {
		money -= price;
		ShopItem item = shopItem(index);
		if (item.buyable && !item.owned) {
			applyEffects(item);
		} else {
			itemCounts[index]++;
		}
	}

	/**
	 * Shop index of the k-th held item, in shop order.
	 */
	private int heldIndex(int k) {
		for (int i = 0; i < itemCounts.length; i++) {
			if (itemCounts[i] > 0 && k-- == 0) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Number of different items held.
	 */
	public int itemCount() {
		int count = 0;
		for (int i = 0; i < itemCounts.length; i++) {
			if (itemCounts[i] > 0) {
				count++;
			}
		}
		return count;
	}

	public ShopItem itemAt(int k) {
		return shopItem(heldIndex(k));
	}

	public int quantityOf(int k) {
		return itemCounts[heldIndex(k)];
	}

	public String formatQuantity(int quantity) {
		return Integer.toString(quantity);
	}

	/**
	 * Uses one of the k-th held item: applies its effects and returns how many are left.
	 */
	public int consume(int k) {
		int index = heldIndex(k);
		applyEffects(shopItem(index));
		return --itemCounts[index];
	}

	public void hibernate() {
		hibernatedAt = System.currentTimeMillis();
	}

	public byte[] toByteArray() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			out.writeUTF(name);
			out.writeInt(gender);
			out.writeInt(petId);
			for (int i = 0; i < stats.length; i++) {
				out.writeInt(stats[i]);
			}
			out.writeInt(money);
			out.writeLong(createdAt);
			out.writeLong(hibernatedAt);
			out.writeInt(itemCounts.length);
			for (int i = 0; i < itemCounts.length; i++) {
				out.writeInt(itemCounts[i]);
			}
		} catch (Exception e) {
			// Writing to memory does not fail
		}
		return bytes.toByteArray();
	}

	/**
	 * Restores a stored profile. A hibernated profile wakes here: its creation time moves forward
	 * by the time it slept.
	 */
	public void restore(byte[] data) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		name = in.readUTF();
		gender = in.readInt();
		petId = in.readInt();
		for (int i = 0; i < stats.length; i++) {
			stats[i] = in.readInt();
		}
		money = in.readInt();
		createdAt = in.readLong();
		hibernatedAt = in.readLong();
		int stored = in.readInt();
		for (int i = 0; i < stored; i++) {
			int count = in.readInt();
			if (i < itemCounts.length) {
				itemCounts[i] = count;
			}
		}
		if (hibernatedAt > 0) {
			createdAt += System.currentTimeMillis() - hibernatedAt;
			hibernatedAt = 0;
		}
	}
}
