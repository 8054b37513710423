package es.privotix.david.cardescoba;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

/**
 * Splash screen. It shows the logo for DURACION_SPLASH milliseconds, then opens Welcome.
 */
public class PortadaLogo extends Activity {
  // Duración en milisegundos que se mostrará el splash 
    
    private final int DURACION_SPLASH = 2000; // 2 seconds - 2000 milliseconds - 2 segundos - 2000 milisegundos
    
   /** Llamado cuando se crea la Activity */
   @Override
   protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
        setContentView(R.layout.portadalogo);
        
        // The no-argument Handler posts to the thread that runs onCreate, so the Runnable runs on
        // the UI thread.
        new Handler().postDelayed(new Runnable(){     
            @Override
            public void run() {
                /* Crear un "Intent" para lanzar la siguiente Activity */
                Intent intent = new Intent(PortadaLogo.this, Welcome.class);
                PortadaLogo.this.startActivity(intent);
                PortadaLogo.this.finish(); //Destruir Activity de la portada para que no se pueda volver a ella con el botón atrás.
            }   
        }, DURACION_SPLASH);      
    }

}
