/**
 * Callback interface for playback status: percent elapsed, tempo, time signature, time played and
 * left, stops, per-voice note start and stop, and master levels.
 */
interface KoanObserver {

	public void OnStatusPercentElapsed(int percent);

	public void OnStatusBPM(int bpm);

	public void OnStatusTimeSignature(int num, int denom);

	public void OnStatusTimePlayed(int min, int sec);

	public void OnStatusTimeLeft(int min, int sec);

	public void OnStatusStop();

	public void OnStatusNoteStartStop(int voice, int note, int start, int stop);

	public void OnMasterLevels(int masterRight, int masterLeft,
			int totalMasterRight, int totalMasterLeft);

}
