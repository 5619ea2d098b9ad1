/*
 * Loads one chapter's Units from text files in the app's assets. setContext must be called first,
 * because getUnits opens the assets through that context. getUnits reads up to forty numbered
 * files in turn, marks each title line, and splits each file's text into section, title and body.
 */
package com.wordpress.fenrinor.listeningpracticethroughdictation.utils;

import android.content.Context;

import com.wordpress.fenrinor.listeningpracticethroughdictation.lptd_viewer.Unit;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

public class DataUtils {

    int UNIT_MAX = 40;
    String folder = "lptd";
    ArrayList<Unit> units = null;
    Context context = null;

    public DataUtils(){

    }

    public DataUtils setContext(Context context){
        this.context = context;
        return this;
    }

    public ArrayList<Unit> getUnits(int chapter){

        units = new ArrayList<>();

        String path = "";
        StringBuilder textfile = null;
        InputStream in = null;
        Scanner scanner = null;

        try {
            // An IOException from any file, such as a missing one, ends the loop, and the units
            // read so far are still returned.
            for (int i = 1; i <= UNIT_MAX; i++) {

                // For chapter 2 and i = 3 the path is lptd2/lptd2_03.txt.
                path = folder + (chapter) + "/";
                path += folder + (chapter) + String.format("_%02d.txt", i);
                //Create new text file
                textfile = new StringBuilder();

                //Get InputStream of Asset
                in = context.getAssets().open(path);

                //Read data of assets
                scanner = new Scanner(in);
                String line = "";

                while (scanner.hasNextLine()){
                    line = scanner.nextLine();
                    //a line containing "Unit " is the title and gets a "##" marker, every line ends with a blank line
                    textfile.append(line + (line.contains("Unit ") ? "##" : "") + "\n" + "\n");
                }

                //Close Scanner
                scanner.close();

                //Convert file to Unit
                Unit unit = new Unit();

                String text = textfile.toString();
                // The section is the text before the first "Unit", without the two newlines that
                // precede it. If "Unit" sits at index 2 or less, the section is empty.
                int indexStartSection = text.indexOf("Unit");

                unit.setSection(
                    text.substring(
                        0, indexStartSection > 2 ? indexStartSection - 2 : 0
                    )
                );

                unit.setTitle(
                        text.substring(
                                text.indexOf("Unit"),
                                text.indexOf("##")

                        )
                );


                // Skipping 4 characters drops the "##" and its two newlines, so the body starts
                // with the next line's text.
                unit.setText(text.substring(text.indexOf("##") + 4));

                units.add(unit);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return units;

    }



}
