package dorvebex.games.turnBasedGames.chess;

/**
 * List of available sound effects and their raw resource id.
 */
enum SoundEffect {
	/**
	 * Each constant carries its raw sound resource id.
	 */
	SLIDE(R.raw.slide),
	LANDING(R.raw.landing),
	PICKUP(R.raw.pickup),
	MOVE(R.raw.move);

	SoundEffect(int resId) {
		this.resId = resId;
	}

	public int getResId() {
		return resId;
	}

	int resId;
}
