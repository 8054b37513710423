package es.privotix.david.cardescoba;

/**
 * Converts sizes designed for a 320×480 reference screen into pixels for the actual screen.
 */
public class Dip {

	/**
	 * Esta clase nos debería servir para ajustar los tamaños de los componentes por pantalla
	 */

	// Constantes
	final int HEIGHT_REFERENCE = 480;
	final int WIDTH_REFERENCE = 320;
	final int BOARD_CELLS_X = 10;
	final int BOARD_CELLS_Y = 15;
	
	// Variables de clase
	private int screenHeight, screenWidth;
	
	

	// Constructor
	public Dip (int screenHeight, int screenWidth) {
		// Stores 5 px more height and 10 px more width than given. The getters return these
		// enlarged values, and the setters add the same offsets.
		this.screenHeight = screenHeight + 5;
		this.screenWidth = screenWidth + 10;
	}
	
	public boolean isScreen43 () {
		float aspectRatio = getAspectRatio();
		return aspectRatio < 1.4f;
	}
	
	public boolean isHighResolution() {
		return screenHeight >= 800;
	}
	
	public float getAspectRatio () {
		return (float)screenHeight / screenWidth;
	}
	
	/**
	 * Devolvemos el valor PROPORCIONAL a la pantalla. Si no tuviera esto saldrian tamaños diferentes dependiendo de la resolucion del movil
	 * @param value
	 * @return
	 */
	public int getDipHeight (int value) {
		int result = 0;
		
		// For example, 800×480 becomes 805×490, so value 48 gives 38640/480 = 80. The aspect ratio
		// 805/490 ≈ 1.64 is not below 1.4. On a 4:3 screen the 0.8 factor truncates back to int,
		// so 80 becomes 64.
		result = (screenHeight * value) / HEIGHT_REFERENCE;
		
		if (isScreen43 ())
			result *= 0.8f;
		
		return result;
	}
	
	/**
	 * Devolvemos el valor PROPORCIONAL a la pantalla. Si no tuviera esto saldrian tamaños diferentes dependiendo de la resolucion del movil
	 * @param value
	 * @return
	 */
	public int getDipWidth (int value) {		
		int result = 0;
		
		result = (screenWidth * value) / WIDTH_REFERENCE;
		if (isScreen43 ())
			result *= 0.8f;
		
		return result;
	}

	// ------------------------ GETTER Y SETTERS ----------------------------
	public int getScreenHeight() {
		return screenHeight;
	}

	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight + 5;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth + 10;
	}
}
