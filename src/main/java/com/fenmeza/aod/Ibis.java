/*
 * Shows a keypad screen whose buttons each send a fixed command string through Verbindung.exchange
 * on a new background thread, and shows a two-line status built from AppState. onCreate picks the
 * light or dark layout, makes the toolbar open Ticket_Verkauf, gives every button the same ripple
 * speed and attaches one listener per button. The digit, loeschen, eingabe, linie, route and ziel
 * buttons ignore the returned value, while vor, rueck and fortschaltung pass theirs to
 * AppState.setDelay. statusUpdater writes AppState's last update into statusView, so it needs
 * onCreate to have run first. The toolbar and the back key both clear AppState's loading flag
 * before leaving this screen.
 */
package com.fenmeza.aod;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;

import com.gc.materialdesign.views.ButtonRectangle;

import java.io.IOException;

public class Ibis extends android.support.v7.app.AppCompatActivity {
    /**
     * Holds the most recently constructed Ibis, because the constructor overwrites it each time.
     * The toolbar listener uses it as the Context for its Intent.
     */
    private static Ibis instance;
    /**
     * Assigned in onCreate and null before that. statusUpdater reaches it only through its try
     * block, so an early run changes nothing on screen.
     */
    private AutoResizeTextView statusView;

    public Ibis() {
        instance = this;
    }

    /**
     * Returns the shared instance, and builds a plain Ibis only when none has been constructed
     * yet. An object made this way has not gone through onCreate, so its statusView is still null.
     */
    public static Ibis getInstance() {
        if (instance == null) {
            instance = new Ibis();
        }
        return instance;
    }

    /**
     * Android lets only the thread that created a view hierarchy change it. This Runnable calls
     * setText, so it must run on the UI thread, for example through a Handler or runOnUiThread.
     */
    public Runnable statusUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                // The update is expected to hold the status text, then '@', then the position
                // text.
                String update = AppState.getInstance().getLastUpdate();
                // Splits at the first '@', so "A B@C@D" gives status "A B" and position "C@D".
                // With no '@', indexOf returns -1 and substring(0, -1) throws. A null update
                // throws a NullPointerException. In both cases the catch below leaves the view as
                // it was.
                String status = update.substring(0,update.indexOf('@'));
                String position = update.substring(update.indexOf('@')+1);
                // leerzeichen für formatierung
                status = status.replace("    ", "");
                // Before this line, each group of four spaces in the status has been removed. "12
                // Nord" becomes "12Nord", and five spaces in a row leave one behind. The position
                // is shown unchanged on the second line.
                statusView.setText(status + "\n" + position);
            }catch(Exception e){

            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // AppCompatActivity needs super.onCreate to run before setContentView, so the theme and
        // window are ready when the layout is inflated.
        super.onCreate(savedInstanceState);
        // When the dark layout is chosen, the ibis_dunkel layout is used instead of ibis. Both
        // layouts must contain every id looked up below, because each button is used right away.
        if (AppState.getInstance().isDarkLayout()) {
            setContentView(R.layout.ibis_dunkel);
        } else {
            setContentView(R.layout.ibis);
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null)
        {
            setSupportActionBar(toolbar);
        }
        // Tapping anywhere on the toolbar clears the loading flag and opens Ticket_Verkauf on top
        // of this screen. finish is not called, so this activity stays in the back stack.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppState.getInstance().getLoading().set(false);
                startActivity(new Intent(instance, Ticket_Verkauf.class));
            }
        });

        // Keeps the display on while this window is visible. The flag is tied to the window, so it
        // ends when the activity's window goes away.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The variable names describe grid positions, but the listeners below decide what is sent.
        // rightUp sends "1", up "2", leftUp "3", right "4", mid "5", left "6", rightDown "7", down
        // "8", leftDown "9" and zero "0".
        ButtonRectangle rightUp = (ButtonRectangle) findViewById(R.id.button63);
        ButtonRectangle up = (ButtonRectangle) findViewById(R.id.button62);
        ButtonRectangle leftUp = (ButtonRectangle) findViewById(R.id.button61);
        ButtonRectangle right = (ButtonRectangle) findViewById(R.id.button64);
        ButtonRectangle mid = (ButtonRectangle) findViewById(R.id.button65);
        ButtonRectangle left = (ButtonRectangle) findViewById(R.id.button66);
        ButtonRectangle rightDown = (ButtonRectangle) findViewById(R.id.button67);
        ButtonRectangle down = (ButtonRectangle) findViewById(R.id.button68);
        ButtonRectangle leftDown = (ButtonRectangle) findViewById(R.id.button69);
        ButtonRectangle zero = (ButtonRectangle) findViewById(R.id.button71);
        // Kept in a field, unlike the buttons, because statusUpdater writes to it after onCreate
        // has returned.
        statusView = (AutoResizeTextView) findViewById(R.id.autoResizeTextView);
        ButtonRectangle loeschen = (ButtonRectangle) findViewById(R.id.button70);
        ButtonRectangle eingabe = (ButtonRectangle) findViewById(R.id.button72);

        // route, linie and ziel form a second group that sends words instead of digits. The ids
        // are looked up by number in whichever layout was loaded, so both layouts must keep the
        // same ids on the same buttons.
        ButtonRectangle route = (ButtonRectangle) findViewById(R.id.button75);
        ButtonRectangle linie = (ButtonRectangle) findViewById(R.id.button74);
        ButtonRectangle ziel = (ButtonRectangle) findViewById(R.id.button73);

        // vor, rueck and fortschaltung form the only group whose replies are kept, each one stored
        // as the delay in AppState.
        ButtonRectangle vor = (ButtonRectangle) findViewById(R.id.button78);
        ButtonRectangle rueck = (ButtonRectangle) findViewById(R.id.button76);
        ButtonRectangle fortschaltung = (ButtonRectangle) findViewById(R.id.button77);


        // All 18 buttons get the same ripple speed. The integer resource rippleDauer is passed
        // through Utils.dpToPx with this activity's Resources, so changing that resource changes
        // every button at once.
        rightUp.setRippleSpeed(com.gc.materialdesign.utils.Utils.dpToPx(getResources().getInteger(R.integer.rippleDauer),getResources()));
        up.setRippleSpeed(com.gc.materialdesign.utils.Utils.dpToPx(getResources().getInteger(R.integer.rippleDauer),getResources()));
        leftUp.setRippleSpeed(com.gc.materialdesign.utils.Utils.dpToPx(getResources().getInteger(R.integer.rippleDauer),getResources()));
        right.setRippleSpeed(com.gc.materialdesign.utils.Utils.dpToPx(getResources().getInteger(R.integer.rippleDauer),getResources()));
        mid.setRippleSpeed(com.gc.materialdesign.utils.Utils.dpToPx(getResources().getInteger(R.integer.rippleDauer),getResources()));
        left.setRippleSpeed(com.gc.materialdesign.utils.Utils.dpToPx(getResources().getInteger(R.integer.rippleDauer),getResources()));
        rightDown.setRippleSpeed(com.gc.materialdesign.utils.Utils.dpToPx(getResources().getInteger(R.integer.rippleDauer),getResources()));
        down.setRippleSpeed(com.gc.materialdesign.utils.Utils.dpToPx(getResources().getInteger(R.integer.rippleDauer),getResources()));
        leftDown.setRippleSpeed(com.gc.materialdesign.utils.Utils.dpToPx(getResources().getInteger(R.integer.rippleDauer),getResources()));
        zero.setRippleSpeed(com.gc.materialdesign.utils.Utils.dpToPx(getResources().getInteger(R.integer.rippleDauer),getResources()));
        loeschen.setRippleSpeed(com.gc.materialdesign.utils.Utils.dpToPx(getResources().getInteger(R.integer.rippleDauer),getResources()));
        eingabe.setRippleSpeed(com.gc.materialdesign.utils.Utils.dpToPx(getResources().getInteger(R.integer.rippleDauer),getResources()));

        route.setRippleSpeed(com.gc.materialdesign.utils.Utils.dpToPx(getResources().getInteger(R.integer.rippleDauer),getResources()));
        linie.setRippleSpeed(com.gc.materialdesign.utils.Utils.dpToPx(getResources().getInteger(R.integer.rippleDauer),getResources()));
        ziel.setRippleSpeed(com.gc.materialdesign.utils.Utils.dpToPx(getResources().getInteger(R.integer.rippleDauer),getResources()));

        vor.setRippleSpeed(com.gc.materialdesign.utils.Utils.dpToPx(getResources().getInteger(R.integer.rippleDauer),getResources()));
        rueck.setRippleSpeed(com.gc.materialdesign.utils.Utils.dpToPx(getResources().getInteger(R.integer.rippleDauer),getResources()));
        fortschaltung.setRippleSpeed(com.gc.materialdesign.utils.Utils.dpToPx(getResources().getInteger(R.integer.rippleDauer),getResources()));




        // Each press starts a new Thread, so the click handler returns at once without waiting for
        // exchange. Two quick presses run in separate threads, and nothing here fixes which
        // exchange runs first.
        zero.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            // The reply is read and dropped so that each command consumes exactly
                            // one response line. Without this, that line would stay in the reader
                            // and be taken by the next read, such as the delay read behind
                            // vor.
                            Verbindung.exchange("0");
                        } catch (IOException e) {
                            // An IOException is only printed as a stack trace. Nothing on screen
                            // changes and the user gets no message.
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });

        // Same pattern as zero with the command "1". Like every digit listener, it does not use
        // the value exchange returns.
        rightUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            Verbindung.exchange("1");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });

        up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            Verbindung.exchange("2");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });

        leftUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            Verbindung.exchange("3");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });

        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            Verbindung.exchange("4");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });

        mid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            Verbindung.exchange("5");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            Verbindung.exchange("6");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });

        rightDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            Verbindung.exchange("7");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });

        down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            Verbindung.exchange("8");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });

        leftDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            Verbindung.exchange("9");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });

        // loeschen, eingabe, linie, route and ziel each send a fixed word as the command. Like the
        // digits, they ignore what exchange returns.
        loeschen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            Verbindung.exchange("loeschen");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });

        eingabe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            Verbindung.exchange("eingabe");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });

        // Sends "linie" on its own thread. The exception handling is the same as for the digit
        // buttons.
        linie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            Verbindung.exchange("linie");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });

        route.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            Verbindung.exchange("route");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });

        ziel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            Verbindung.exchange("ziel");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });

        // A failed exchange throws before setDelay is reached, so the delay stored in AppState
        // keeps its previous value.
        vor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            // vor, rueck and fortschaltung store their reply line as the delay
                            // in AppState. If readLine returns null, that null is handed to
                            // setDelay as it is.
                            String antwort = Verbindung.exchange("vor");
                            AppState.getInstance().setDelay(antwort);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });

        // Same pattern as vor, with the command "rueck". If presses of these three buttons
        // overlap, the thread that calls setDelay last decides the stored delay.
        rueck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            String antwort = Verbindung.exchange("rueck");
                            AppState.getInstance().setDelay(antwort);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });

        // Third member of the group that stores its reply as the delay, using the command
        // "fortschaltung".
        fortschaltung.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            String antwort = Verbindung.exchange("fortschaltung");
                            AppState.getInstance().setDelay(antwort);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });
    }

    /**
     * Clears the loading flag before the default back handling runs, the same step the toolbar
     * takes before it opens Ticket_Verkauf.
     */
    @Override
    public void onBackPressed() {
        AppState.getInstance().getLoading().set(false);
        super.onBackPressed();
    }

}
