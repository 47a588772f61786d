// Stand-in for the E-IPO prospectus files that the offerings of IpoRoutes name in their "url": the stand-in's own
// address (app/core4's Apache HttpClient ignores the JVM's proxy, so it connects to the url's host and port itself),
// path /eipo/prospectus/<ipoId>.pdf, served as application/pdf: a one-page PDF made from the offering's O line.
package stubserver;

import java.nio.charset.StandardCharsets;

final class ProspectusRoutes {
    static boolean handles(String path) { return path.startsWith("/eipo/prospectus/") && path.endsWith(".pdf"); }

    static String url(String ipoId) { return "http://localhost:" + StandInServer.get().port() + "/eipo/prospectus/" + ipoId + ".pdf"; }

    static StandInServer.Reply reply(StandInServer srv, String path) {
        String[] o = srv.trading.ipo.find(path.substring(17, path.length() - 4)); // O|ipoId|stockCode|en|tc|sc|ccy|lot|offerLower|offerHigher|...
        if (o == null) return StandInServer.Reply.status(404, "no such prospectus");
        return pdf("Prospectus " + o[2] + " " + o[3] + ", offer price " + o[6] + " " + o[8] + " - " + o[9] + ", board lot " + o[7]);
    }

    /** A one-page PDF showing the line of text (also the e-statement's, WebPagesRoutes). */
    static StandInServer.Reply pdf(String line) {
        String text = line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
        String content = "BT /F1 14 Tf 50 780 Td (" + text + ") Tj ET";
        String[] objs = {"<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
                "<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]/Resources<</Font<</F1 4 0 R>>>>/Contents 5 0 R>>",
                "<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>", "<</Length " + content.length() + ">>\nstream\n" + content + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n"), xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int k = 0; k < objs.length; k++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(k + 1).append(" 0 obj\n").append(objs[k]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<</Size 6/Root 1 0 R>>\nstartxref\n").append(start).append("\n%%EOF\n");
        StandInServer.Reply r = new StandInServer.Reply();
        r.type = "application/pdf";
        r.body = pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
        return r;
    }
}
