/*
 * Carries one verse, identified by its surah and ayah numbers, with its Arabic text, ten
 * translations and a phonetic rendering, each in its own field with a getter and setter. Setters
 * store what they are given without checks, so a verse holds exactly what its loader put in.
 */
package com.jaldalor.salati.models.quran;

public class Verses {

    /**
     * Both numbers stay 0 until set, and toString then reports surahNumber=0 and ayahNumber=0.
     */
    private int surahNumber;
    private int ayahNumber;
    /**
     * Each content field is null until its setter runs. A language with no text prints as the
     * string null in toString rather than being left out.
     */
    private String arabicContent;
    private String englishContent;
    private String frenchContent;
    private String turkishContent;
    private String urduContent;
    private String persianContent;
    private String malayContent;
    private String indonesianContent;
    private String dutchContent;
    private String norwegianContent;
    private String swedishContent;
    /**
     * Holds a phonetic transcription alongside the translations; like the others it is optional
     * and may stay null.
     */
    private String phoneticContent;

    public int getSurahNumber() {
        return surahNumber;
    }

    /**
     * Accepts any int, including 0 or negatives, since no range is enforced here.
     */
    public void setSurahNumber(int surahNumber) {
        this.surahNumber = surahNumber;
    }

    public int getAyahNumber() {
        return ayahNumber;
    }

    public void setAyahNumber(int ayahNumber) {
        this.ayahNumber = ayahNumber;
    }

    public String getArabicContent() {
        return arabicContent;
    }

    public void setArabicContent(String arabicContent) {
        this.arabicContent = arabicContent;
    }

    public String getEnglishContent() {
        return englishContent;
    }

    public void setEnglishContent(String englishContent) {
        this.englishContent = englishContent;
    }

    public String getFrenchContent() {
        return frenchContent;
    }

    public void setFrenchContent(String frenchContent) {
        this.frenchContent = frenchContent;
    }

    public String getTurkishContent() {
        return turkishContent;
    }

    public void setTurkishContent(String turkishContent) {
        this.turkishContent = turkishContent;
    }

    public String getUrduContent() {
        return urduContent;
    }

    public void setUrduContent(String urduContent) {
        this.urduContent = urduContent;
    }

    public String getPersianContent() {
        return persianContent;
    }

    public void setPersianContent(String persianContent) {
        this.persianContent = persianContent;
    }

    public String getMalayContent() {
        return malayContent;
    }

    public void setMalayContent(String malayContent) {
        this.malayContent = malayContent;
    }

    public String getIndonesianContent() {
        return indonesianContent;
    }

    public void setIndonesianContent(String indonesianContent) {
        this.indonesianContent = indonesianContent;
    }

    public String getDutchContent() {
        return dutchContent;
    }

    public void setDutchContent(String dutchContent) {
        this.dutchContent = dutchContent;
    }

    public String getNorwegianContent() {
        return norwegianContent;
    }

    public void setNorwegianContent(String norwegianContent) {
        this.norwegianContent = norwegianContent;
    }

    public String getSwedishContent() {
        return swedishContent;
    }

    public void setSwedishContent(String swedishContent) {
        this.swedishContent = swedishContent;
    }

    public String getPhoneticContent() {
        return phoneticContent;
    }

    public void setPhoneticContent(String phoneticContent) {
        this.phoneticContent = phoneticContent;
    }

    @Override
    public String toString() {
        // Includes all fourteen fields, so the full text of every language appears in one string,
        // which can be very long for a long verse.
        return "Verses{" +
                "surahNumber=" + surahNumber +
                ", ayahNumber=" + ayahNumber +
                ", arabicContent='" + arabicContent + '\'' +
                ", englishContent='" + englishContent + '\'' +
                ", frenchContent='" + frenchContent + '\'' +
                ", turkishContent='" + turkishContent + '\'' +
                ", urduContent='" + urduContent + '\'' +
                ", persianContent='" + persianContent + '\'' +
                ", malayContent='" + malayContent + '\'' +
                ", indonesianContent='" + indonesianContent + '\'' +
                ", dutchContent='" + dutchContent + '\'' +
                ", norwegianContent='" + norwegianContent + '\'' +
                ", swedishContent='" + swedishContent + '\'' +
                ", phoneticContent='" + phoneticContent + '\'' +
                '}';
    }
}
