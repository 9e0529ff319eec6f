/*
 * Information screen: one HTML string built from string resources is loaded into a WebView that
 * fills the activity. The sections are the game, rate-it only when the market is Google, the
 * interface, the AI engine and greetings, followed by a follow-us list of links.
 */
package dorvebex.games.turnBasedGames.chess;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.webkit.WebView;

import dorvebex.games.turnBasedGames.Market;
import dorvebex.games.turnBasedGames.activities.MarketUtils;

public class Informations extends Activity
{
    /**
     * The title resource becomes a red bold h2 and the body resource follows it as is, so any
     * markup inside the strings is rendered.
     */
    String createParagraph(int id1, int id2)
    {
        Resources resources = this.getResources();
        StringBuilder parag = new StringBuilder();
        parag.append("<p>");
        parag.append("<h2>");
        parag.append("<b>");
        parag.append("<font color=\"red\">");
        parag.append(resources.getString(id1));
        parag.append("</font></b></h2>");
        parag.append(resources.getString(id2));
        parag.append("<br/></p>");
        
        return parag.toString();
    }
	
	String followUs()
	{
		Resources resources = this.getResources();
		StringBuilder followUs = new StringBuilder();
		followUs.append("<p>");
		followUs.append("<h2>");
		followUs.append("<b>");
		followUs.append("<font color=\"red\">");
		followUs.append(resources.getString(R.string.followUs));
		followUs.append("</font></b></h2>");
		// The list holds three external links, each opening from the WebView.
		followUs.append("<ul>");
		followUs.append("<li><a href=\"https://facebook.example/ExampleGames\" target=\"_TOP\" title=\"ExampleGames\"> Facebook </a></li>");
		followUs.append("<li><a href=\"https://twitter.example/ExampleGames\">Twitter-@ExampleGames</a></li>");
		followUs.append("<li><a href=\"http://www.examplegames.example\" >Web-Site</a></li>");
		followUs.append("</p>");
		
		return followUs.toString();
	}
	
	String otherApps()
	{
		Resources resources = this.getResources();
		StringBuilder appstext = new StringBuilder();
		appstext.append("<p>");
		appstext.append("<h2 align=\"right\">");
		appstext.append("<b>");
		appstext.append("<font color=\"yellow\">");
		appstext.append(resources.getString(R.string.otherApps));
		appstext.append("</font></b></h2>");
		
		
		return appstext.toString();
	}
	
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        WebView wv = new WebView(this);
        setContentView(wv);
        // Opaque ARGB background, shown wherever the HTML leaves the page uncoloured.
        wv.setBackgroundColor(0xffAABBDD);
        StringBuilder infoDescription = new StringBuilder();

        infoDescription.append(createParagraph(R.string.title_thegame, R.string.text_thegame));

        // The rate-it paragraph is added only when MarketUtils reports the Google market.
        if(MarketUtils.getMarket(this) == Market.google)
            infoDescription.append(createParagraph(R.string.title_RateIt, R.string.text_RateIt));


        infoDescription.append(createParagraph(R.string.title_GUI, R.string.text_GUI));
        infoDescription.append(createParagraph(R.string.title_AIEngine, R.string.text_AIEngine));
        infoDescription.append(createParagraph(R.string.title_Greetings, R.string.text_Greetings));
		infoDescription.append(followUs());
		
        String text = infoDescription.toString();
        
        wv.getSettings().setJavaScriptEnabled(true);
        // The charset is given in the MIME type, and a null encoding means the text is not treated
        // as base64.
        wv.loadData(text, "text/html; charset=utf-8", null);
     }
}
