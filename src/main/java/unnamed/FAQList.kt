package unnamed

/**
 * Question and answer pairs shown by FaqSheet. An answer may hold links written as [text](url).
 */
val FAQList: List<Pair<String, String>> = listOf(
    "How do I edit my ID card?" to
        "Tap your ID card on the Home tab, or open Settings and choose \"Edit Identification Card\". Change the color, logo, photo, name, birthday, school or year level, then tap Save.",
    "How do I share my ID card?" to
        "Open Settings and choose \"Export Identification Card\". The card is saved as an image in your Pictures folder and you can share it right away.",
    "How do I add a course?" to
        "Open the Courses tab and tap the add button. Give the course a name and a color, and sync it with your schedule to get class reminders.",
    "Why am I not getting reminders?" to
        "Make sure notifications are allowed for Folderly: open Settings and choose \"Enable Notifications\". Schedule reminders can be paused with \"Pause schedule notifications\".",
    "Can my week start on Sunday?" to
        "Yes. Turn on \"Week starts on a Sunday\" in Settings and your schedule will start its week on Sunday.",
    "What are subto-dos?" to
        "Subto-dos break a to-do into smaller steps and show your progress. They come with the Subto-dos Bundle in the Folderly Store, together with its widgets.",
    "I bought a feature on another phone. How do I get it back?" to
        "Open the Folderly Store and tap \"Restore Purchases\" while signed in with the same Google account.",
    "How do I start over?" to
        "Settings has \"Reset Identification Card\" to clear your card, and \"Erase all content and data\" to delete all your courses, schedules and to-dos. Erased data cannot be recovered.",
    "Where can I get more help?" to
        "Visit our [website](https://website.example/) or use \"Report a Problem\" in Settings."
)
