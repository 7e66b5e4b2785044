/*
 * Builds the app's whole Compose UI: a theme wrapper, a back stack of route strings, and an
 * animated switch that renders one screen per route. The helper functions change two shared states
 * together, the stack and a direction flag, and every screen callback is a remembered lambda over
 * those helpers. A route is checked against the session role once when it is pushed by open, and
 * the top route is checked again before display, falling back to home. The shown route drives
 * AnimatedContent, whose transition reads the direction flag to slide forward or back, mirrored
 * for right-to-left layouts. Sign-out, login and language choice also update a farewell name, the
 * session and the app locale.
 */
package com.example.alienglishschool

import androidx.activity.compose.BackHandler
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.SizeTransform
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.LayoutDirection
import androidx.core.os.LocaleListCompat
import com.example.alienglishschool.ui.theme.AliEnglishSchoolTheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Held as a composable lambda value rather than declared as a function. Its states use plain
 * remember, not rememberSaveable, so they last only as long as this composition; when the activity
 * is recreated, the stack starts again at splash.
 */
internal val appContent: @Composable () -> Unit = @Composable {
    AliEnglishSchoolTheme(
        content = @Composable {
            // Composed inside the theme, before and outside the screen switch, so it stays in the
            // tree whatever route is shown.
            PeyvNotificationPermission()
            // Tied to this composition and cancelled when it leaves; farewellAndSignOut launches
            // its push-token and sign-out work here.
            val scope = rememberCoroutineScope()
            // The splash shows once at launch, then the app goes on to
            // Welcome; signing out returns there.
            val stack = remember { mutableStateOf(listOf("splash")) }
            // The id of whichever class or person the last tapped card met, screens pick it up
            val selectedId = remember { mutableStateOf("") }
            // The direction of the last move, so the transition leans the same way
            val forward = remember { mutableStateOf(true) }

            // Pushes a route only if canOpen accepts it for the current role; on refusal neither
            // the flag nor the stack changes. The flag is set before the stack so the direction is
            // already in place when the stack change triggers the transition. Example: stack
            // [home], open "messages" gives [home, messages] with forward true.
            fun open(played: MutableState<Boolean>, navigation: MutableState<List<String>>, screen: String) {
                if (!PeyvPermissions.canOpen(PeyvSession.role, screen)) return
                played.value = true
                navigation.value = navigation.value + screen
            }

            // Pops the top route only when at least two remain, so the root entry is never
            // removed; with one entry nothing changes, the flag included. Example: [home, menu]
            // becomes [home] with the flag false, so the transition runs in reverse.
            fun back(navigation: MutableState<List<String>>, played: MutableState<Boolean>) {
                if (navigation.value.size > 1) {
                    played.value = false
                    navigation.value = navigation.value.dropLast(1)
                }
            }

            // Replaces the whole stack with a single route and animates forward, with no
            // permission check. Afterwards back has nothing to pop and the BackHandler below is
            // disabled.
            fun resetTo(played: MutableState<Boolean>, navigation: MutableState<List<String>>, screen: String) {
                played.value = true
                navigation.value = listOf(screen)
            }

            // Like resetTo("home"), but the flag is false, so Home slides in as if returning. It
            // skips the permission check; the role guard further down still applies to what is
            // displayed.
            fun goHome(played: MutableState<Boolean>, navigation: MutableState<List<String>>) {
                played.value = false
                navigation.value = listOf("home")
            }

            // Clears the farewell text so Welcome no longer carries the last sign-out greeting,
            // then makes Home the only stack entry.
            fun goToHomeAfterLogin(
                name: MutableState<String?>,
                played: MutableState<Boolean>,
                navigation: MutableState<List<String>>,
            ) {
                name.value = null
                resetTo(played, navigation, "home")
            }

            fun farewellAndSignOut(
                scope: CoroutineScope,
                greeting: String,
                name: MutableState<String?>,
                played: MutableState<Boolean>,
                navigation: MutableState<List<String>>,
            ) {
                // Read synchronously before the coroutine is launched, so the name comes from the
                // session as it stood before signOut runs.
                val displayName = UserRepository.displayName(PeyvSession.current)
                // Drop this device's push token, then sign out
                scope.launch {
                    PeyvPush.clearToken()
                    UserRepository.signOut()
                }
                // The navigation below does not wait for the launched work. Example: a blank
                // display name leaves just the greeting; a non-blank name D gives greeting +
                // peyvComma() + " " + D.
                name.value = if (displayName.isNotBlank()) greeting + peyvComma() + " " + displayName else greeting
                // Welcome becomes the only entry, so back cannot lead to Home after signing out.
                resetTo(played, navigation, "welcome")
            }

            // The screen on top of the stack
            val screen = stack.value.last()
            // Even if something navigates to a route the caller's role can't
            // access, land on Home rather than render a screen the role isn't allowed.
            val allowed = PeyvPermissions.canOpen(PeyvSession.role, screen)
            // The refused route stays on the stack; only the rendering changes. Example: if
            // canOpen refuses "reports" at the top of [home, reports], Home is shown, and back
            // pops "reports" as usual.
            val shown = if (allowed) screen else "home"
            // Register this device's push token whenever Home is shown; placed
            // after the role guard, so only an allowed destination triggers it.
            LaunchedEffect(shown) {
                // Keyed on shown, so this runs each time Home becomes the displayed route,
                // including arrivals by back or goHome, but not on recompositions while Home stays
                // shown.
                if (shown == "home") PeyvPush.registerCurrentToken()
            }
            // True whenever there is an entry below the top one, so this matches exactly the case
            // where back would change the stack.
            val canGoBack = stack.value.size > 1
            // Captures only the remembered MutableState holders, which never change identity, so
            // remembering it without keys keeps it valid.
            val goBack = remember { { ->
                back(navigation = stack, played = forward)
            } }
            // When disabled, with a single entry, this handler does not take the press, and it
            // goes to any other back handler, such as the activity's default.
            BackHandler(enabled = canGoBack, onBack = goBack)
            // The farewell shown on Welcome after a sign-out; cleared on login
            val userName = remember { mutableStateOf(null as String?) }
            // Worked out again on every composition; a null time greeting falls back to the
            // farewell string resource. It is a key of the sign-out lambdas below, so they pick up
            // a changed greeting.
            val greeting = peyvTimeGreeting() ?: stringResource(R.string.greet_farewell)

            // This lambda and the next four go into PeyvNavActions. All except the Home action go
            // through open and its role check.
            val goMenu = remember { { ->
                open(played = forward, navigation = stack, screen = "menu")
            } }
            // Uses goHome, so it empties the stack down to Home with a backward animation and no
            // permission check.
            val goHomeAction = remember { { ->
                goHome(played = forward, navigation = stack)
            } }
            val goMessages = remember { { ->
                open(played = forward, navigation = stack, screen = "messages")
            } }
            val goSearch = remember { { ->
                open(played = forward, navigation = stack, screen = "search")
            } }
            val goNotifications = remember { { ->
                open(played = forward, navigation = stack, screen = "notifications")
            } }
            // Built on each composition from the remembered lambdas and provided through
            // LocalPeyvNav, so any screen below can reach these actions without parameters.
            val nav = PeyvNavActions(goMenu, goHomeAction, goMessages, goSearch, goNotifications)

            // A key of the remembered transition spec, so a change of layout direction rebuilds
            // it.
            val rtl = LocalLayoutDirection.current == LayoutDirection.Rtl
            CompositionLocalProvider(LocalPeyvNav provides nav) {
                Box(modifier = Modifier.fillMaxSize()) {
                    // The arriving screen slides and fades in while the leaving
                    // one slides and fades out; going deeper and coming back move
                    // in opposite directions, mirrored for right-to-left layouts
                    val transform = remember<AnimatedContentTransitionScope<String>.() -> ContentTransform>(rtl) {
                        {
                            // Worked example for left-to-right: side is -1 and opposite is 1.
                            // Going forward, the new screen enters from one full width to the
                            // right and the old one leaves to the left; going back swaps them.
                            // Right-to-left flips both signs.
                            val side = if (rtl) 1 else -1
                            val opposite = -side
                            // The flag is read when the spec runs, at each change of target, not
                            // when the lambda is remembered, so the latest direction from open,
                            // back, resetTo or goHome applies.
                            val entersFrom = if (forward.value) opposite else side
                            val exitsTo = if (forward.value) side else opposite
                            // Slide and fade share one duration and easing, so both parts end
                            // together.
                            val move = tween<IntOffset>(
                                durationMillis = peyvTransitionMillis,
                                easing = FastOutSlowInEasing,
                            )
                            val fade = tween<Float>(
                                durationMillis = peyvTransitionMillis,
                                easing = FastOutSlowInEasing,
                            )
                            (slideInHorizontally(
                                animationSpec = move,
                                initialOffsetX = { entersFrom * it },
                            ) + fadeIn(animationSpec = fade)).togetherWith(
                                slideOutHorizontally(
                                    animationSpec = move,
                                    targetOffsetX = { exitsTo * it },
                                ) + fadeOut(animationSpec = fade),
                            ).using(SizeTransform(clip = false))
                        }
                    }
                    // During a transition both the outgoing and the incoming route are composed,
                    // each with its own destination; that is why the branches switch on
                    // destination rather than on shown.
                    AnimatedContent(
                        targetState = shown,
                        transitionSpec = transform,
                        label = "screen",
                    ) { destination ->
                        when (destination) {
                            "welcome" -> {
                                // Read at composition; it is null after a login and holds the
                                // built farewell after a sign-out.
                                val welcomeName = userName.value
                                val goLogin = remember { { ->
                                    open(played = forward, navigation = stack, screen = "login")
                                } }
                                // The side is stored before the locale call, because that call
                                // recreates the activity and any later step would not run in this
                                // composition.
                                val selectLanguage = remember { { tag: String ->
                                    PeyvSession.rememberSide(tag)
                                    // Setting the app's locale recreates the
                                    // activity, so the whole app, Welcome
                                    // included, renders in the language chosen
                                    AppCompatDelegate.setApplicationLocales(
                                        LocaleListCompat.forLanguageTags(tag),
                                    )
                                } }
                                // onLogin pushes "login" through open, so the role check decides
                                // whether it opens.
                                WelcomeScreen(
                                    onLogin = goLogin,
                                    onLanguage = selectLanguage,
                                    farewell = welcomeName,
                                )
                            }
                            "login" -> {
                                // After the splash reset the stack is [welcome, login], so this
                                // pop lands back on Welcome.
                                val goBackToWelcome = remember { { ->
                                    back(navigation = stack, played = forward)
                                } }
                                // After login the stack is just [home], so back cannot return to
                                // login or Welcome.
                                val goHomeAfter = remember { { ->
                                    goToHomeAfterLogin(name = userName, played = forward, navigation = stack)
                                } }
                                LoginScreen(onBack = goBackToWelcome, onSuccess = goHomeAfter)
                            }
                            "terms" -> {
                                val goBackToWelcome = remember { { ->
                                    back(navigation = stack, played = forward)
                                } }
                                TermsScreen(onBack = goBackToWelcome)
                            }
                            "splash" -> {
                                // The splash is discarded rather than kept below Welcome, so back
                                // never shows it again.
                                val goToWelcome = remember { { ->
                                    resetTo(played = forward, navigation = stack, screen = "welcome")
                                } }
                                SplashScreen(onContinue = goToWelcome)
                            }
                            "notifications" -> {
                                // Each branch remembers its own back lambda inside its
                                // destination's content, so it lasts only while that destination
                                // is composed.
                                val back2 = remember { { ->
                                    back(navigation = stack, played = forward)
                                } }
                                NotificationsScreen(onBack = back2)
                            }
                            "reports" -> {
                                val goBackToHome = remember { { ->
                                    back(navigation = stack, played = forward)
                                } }
                                ReportsScreen(onBack = goBackToHome)
                            }
                            "personreport" -> {
                                val back2 = remember { { ->
                                    back(navigation = stack, played = forward)
                                } }
                                PersonReportScreen(onBack = back2)
                            }
                            "trash" -> {
                                val back2 = remember { { ->
                                    back(navigation = stack, played = forward)
                                } }
                                TrashScreen(onBack = back2)
                            }
                            "certificates" -> {
                                val back2 = remember { { ->
                                    back(navigation = stack, played = forward)
                                } }
                                CertificatesScreen(onBack = back2)
                            }
                            // Student screens; the child variants show the
                            // linked child's records instead.
                            "myschedule", "childschedule" -> {
                                val back2 = remember { { ->
                                    back(navigation = stack, played = forward)
                                } }
                                // The child variant passes PeyvChild.id as read at this
                                // composition; the plain variant leaves childId at the screen's
                                // default.
                                if (destination == "childschedule") MyScheduleScreen(onBack = back2, childId = PeyvChild.id) else MyScheduleScreen(onBack = back2)
                            }
                            "mygrades", "childgrades" -> {
                                val back2 = remember { { ->
                                    back(navigation = stack, played = forward)
                                } }
                                // Same split as the schedule branch: only the child route passes
                                // PeyvChild.id.
                                if (destination == "childgrades") MyGradesScreen(onBack = back2, childId = PeyvChild.id) else MyGradesScreen(onBack = back2)
                            }
                            "myattendance", "childattendance" -> {
                                val back2 = remember { { ->
                                    back(navigation = stack, played = forward)
                                } }
                                if (destination == "childattendance") MyAttendanceScreen(onBack = back2, childId = PeyvChild.id) else MyAttendanceScreen(onBack = back2)
                            }
                            "checkin" -> {
                                val back2 = remember { { ->
                                    back(navigation = stack, played = forward)
                                } }
                                CheckInScreen(onBack = back2)
                            }
                            "mycertificates", "childcertificates" -> {
                                val back2 = remember { { ->
                                    back(navigation = stack, played = forward)
                                } }
                                // Here the id goes to a parameter named studentId rather than
                                // childId.
                                if (destination == "childcertificates") MyCertificatesScreen(onBack = back2, studentId = PeyvChild.id) else MyCertificatesScreen(onBack = back2)
                            }
                            "children" -> {
                                val back2 = remember { { ->
                                    back(navigation = stack, played = forward)
                                } }
                                // Opening a child replaces the stack with [home] and animates
                                // backward; no id is passed through this callback.
                                val goHomeFromChild = remember { { -> goHome(forward, stack) } }
                                ChildrenScreen(
                                    onBack = back2,
                                    onOpenChild = goHomeFromChild,
                                )
                            }
                            "payments" -> {
                                val back2 = remember { { ->
                                    back(navigation = stack, played = forward)
                                } }
                                PaymentsScreen(onBack = back2)
                            }
                            "myclasses" -> {
                                val back2 = remember { { ->
                                    back(navigation = stack, played = forward)
                                } }
                                // selectedId is written before open, so it changes even when open
                                // refuses the route; when the route opens, the class screen reads
                                // the new id.
                                val openClass = remember { { id: String ->
                                    selectedId.value = id
                                    open(played = forward, navigation = stack, screen = "classstudents")
                                } }
                                MyClassesScreen(onBack = back2, onOpenClass = openClass)
                            }
                            "childpayments", "mypayments" -> {
                                val back2 = remember { { ->
                                    back(navigation = stack, played = forward)
                                } }
                                // Both route names share this branch; only "childpayments" passes
                                // PeyvChild.id.
                                if (destination == "childpayments") MyPaymentsScreen(onBack = back2, childId = PeyvChild.id) else MyPaymentsScreen(onBack = back2)
                            }
                            "placement" -> {
                                val back2 = remember { { ->
                                    back(navigation = stack, played = forward)
                                } }
                                PlacementScreen(onBack = back2)
                            }
                            "home" -> {
                                // Keyed on scope and greeting, since it captures both as plain
                                // values; the other lambdas capture only stable state holders and
                                // need no keys.
                                val farewell = remember(scope, greeting) { { ->
                                    farewellAndSignOut(
                                        scope, greeting, userName, forward, stack,
                                    )
                                } }
                                // Forwards any route name from Home to open, so the role check
                                // applies, and routes with no branch of their own render the else
                                // branch.
                                val nav = remember { { name: String -> open(forward, stack, name) } }
                                // This opener and the three after it differ only in the target
                                // route; each stores the id in selectedId first, and the target
                                // screen reads it as classId.
                                val openClass = remember { { id: String ->
                                    selectedId.value = id
                                    open(played = forward, navigation = stack, screen = "classstudents")
                                } }
                                val openFiles = remember { { id: String ->
                                    selectedId.value = id
                                    open(played = forward, navigation = stack, screen = "classfiles")
                                } }
                                val openLessons = remember { { id: String ->
                                    selectedId.value = id
                                    open(played = forward, navigation = stack, screen = "classlessons")
                                } }
                                val openBoard = remember { { id: String ->
                                    selectedId.value = id
                                    open(played = forward, navigation = stack, screen = "classboard")
                                } }
                                HomeScreen(
                                    onSignOut = farewell,
                                    onNavigate = nav,
                                    onOpenClass = openClass,
                                    onOpenFiles = openFiles,
                                    onOpenLessons = openLessons,
                                    onOpenBoard = openBoard,
                                )
                            }
                            "menu" -> {
                                val back2 = remember { { ->
                                    back(navigation = stack, played = forward)
                                } }
                                // Same pass-through as on Home: menu items are pushed by name,
                                // subject to the role check.
                                val nav = remember { { name: String -> open(forward, stack, name) } }
                                val openProfile = remember { { ->
                                    open(played = forward, navigation = stack, screen = "profile")
                                } }
                                // Built the same way as Home's sign-out, so logging out from the
                                // menu also leaves Welcome as the only entry.
                                val farewell = remember(scope, greeting) { { ->
                                    farewellAndSignOut(
                                        scope, greeting, userName, forward, stack,
                                    )
                                } }
                                MenuScreen(
                                    onBack = back2,
                                    onNavigate = nav,
                                    onProfile = openProfile,
                                    onLogout = farewell,
                                )
                            }
                            "messages" -> {
                                val back2 = remember { { ->
                                    back(navigation = stack, played = forward)
                                } }
                                MessagesScreen(onBack = back2)
                            }
                            "levels" -> {
                                val back2 = remember { { ->
                                    back(navigation = stack, played = forward)
                                } }
                                LevelsScreen(onBack = back2)
                            }
                            "calendar" -> {
                                val back2 = remember { { ->
                                    back(navigation = stack, played = forward)
                                } }
                                // Unlike the other class openers, the calendar opens the lessons
                                // route.
                                val openClass = remember { { id: String ->
                                    selectedId.value = id
                                    open(played = forward, navigation = stack, screen = "classlessons")
                                } }
                                CalendarScreen(onBack = back2, onOpenClass = openClass)
                            }
                            "profile" -> {
                                // Gets no back callback; leaving relies on the system back press
                                // through BackHandler or the actions provided by LocalPeyvNav.
                                ProfileScreen()
                            }
                            "settings" -> {
                                val back2 = remember { { ->
                                    back(navigation = stack, played = forward)
                                } }
                                SettingsScreen(onBack = back2)
                            }
                            "askai" -> {
                                val back2 = remember { { ->
                                    back(navigation = stack, played = forward)
                                } }
                                AskAiScreen(onBack = back2)
                            }
                            "progress", "childprogress" -> {
                                val back2 = remember { { ->
                                    back(navigation = stack, played = forward)
                                } }
                                if (destination == "childprogress") ProgressScreen(onBack = back2, childId = PeyvChild.id) else ProgressScreen(onBack = back2)
                            }
                            "practice" -> {
                                val back2 = remember { { ->
                                    back(navigation = stack, played = forward)
                                } }
                                // Chosen by role at composition: for "parent" the linked child's
                                // id is passed, for any other role an empty string.
                                PracticeScreen(
                                    onBack = back2,
                                    childId = if (PeyvSession.role == "parent") PeyvChild.id else "",
                                )
                            }
                            "exams" -> {
                                val back2 = remember { { ->
                                    back(navigation = stack, played = forward)
                                } }
                                ExamsScreen(onBack = back2)
                            }
                            "students" -> {
                                val back2 = remember { { ->
                                    back(navigation = stack, played = forward)
                                } }
                                StudentsScreen(onBack = back2)
                            }
                            "search" -> {
                                val back2 = remember { { ->
                                    back(navigation = stack, played = forward)
                                } }
                                // The id picked in search is stored as selectedId and opens
                                // "classstudents", so that screen gets it as its classId.
                                val openStudent = remember { { id: String ->
                                    selectedId.value = id
                                    open(forward, stack, "classstudents")
                                } }
                                SearchScreen(onBack = back2, onOpenClass = openStudent)
                            }
                            "classes", "teachers" -> {
                                val back2 = remember { { ->
                                    back(navigation = stack, played = forward)
                                } }
                                val openClass = remember { { id: String ->
                                    selectedId.value = id
                                    open(played = forward, navigation = stack, screen = "classstudents")
                                } }
                                // Both routes remember openClass, but only the classes screen
                                // receives it; the teachers screen gets just back.
                                if (destination == "teachers") TeachersScreen(onBack = back2) else ClassesScreen(onBack = back2, onOpenClass = openClass)
                            }
                            "parents" -> {
                                val back2 = remember { { ->
                                    back(navigation = stack, played = forward)
                                } }
                                ParentsScreen(onBack = back2)
                            }
                            "accounts" -> {
                                val back2 = remember { { ->
                                    back(navigation = stack, played = forward)
                                } }
                                AccountsScreen(onBack = back2)
                            }
                            "classboard" -> {
                                val back2 = remember { { ->
                                    back(navigation = stack, played = forward)
                                } }
                                // Reads the last id written by any opener; if none has run yet, it
                                // is still the initial value of selectedId.
                                ClassBoardScreen(
                                    classId = selectedId.value,
                                    onBack = back2,
                                )
                            }
                            "classfiles" -> {
                                val back2 = remember { { ->
                                    back(navigation = stack, played = forward)
                                } }
                                // Same pattern as the board: the class id comes from selectedId at
                                // composition.
                                ClassFilesScreen(
                                    classId = selectedId.value,
                                    onBack = back2,
                                )
                            }
                            "classlessons" -> {
                                val back2 = remember { { ->
                                    back(navigation = stack, played = forward)
                                } }
                                // Reached from Home's lessons opener and from the calendar, both
                                // of which set selectedId first.
                                ClassLessonsScreen(
                                    classId = selectedId.value,
                                    onBack = back2,
                                )
                            }
                            "classstudents" -> {
                                val back2 = remember { { ->
                                    back(navigation = stack, played = forward)
                                } }
                                // Reached from several openers, including the one in search; each
                                // writes selectedId before pushing this route.
                                ClassStudentsScreen(
                                    classId = selectedId.value,
                                    onBack = back2,
                                )
                            }
                            "myearnings" -> {
                                val back2 = remember { { ->
                                    back(navigation = stack, played = forward)
                                } }
                                MyEarningsScreen(onBack = back2)
                            }
                            "teacherpay" -> {
                                val back2 = remember { { ->
                                    back(navigation = stack, played = forward)
                                } }
                                TeacherPayScreen(onBack = back2)
                            }
                            "attendance" -> {
                                val back2 = remember { { ->
                                    back(navigation = stack, played = forward)
                                } }
                                AttendanceScreen(onBack = back2)
                            }
                            "grades" -> {
                                val back2 = remember { { ->
                                    back(navigation = stack, played = forward)
                                } }
                                GradesScreen(onBack = back2)
                            }
                            else -> {
                                // Any route with no branch, whether the stack holds it or the role
                                // guard let it through, renders Home. This copy passes only
                                // sign-out, navigation and the class opener, not the files,
                                // lessons or board openers.
                                val farewell = remember(scope, greeting) { { ->
                                    farewellAndSignOut(
                                        scope, greeting, userName, forward, stack,
                                    )
                                } }
                                val nav = remember { { name: String -> open(forward, stack, name) } }
                                val openClass = remember { { id: String ->
                                    selectedId.value = id
                                    open(played = forward, navigation = stack, screen = "classstudents")
                                } }
                                HomeScreen(
                                    onSignOut = farewell,
                                    onNavigate = nav,
                                    onOpenClass = openClass,
                                )
                            }
                        }
                    }
                }
            }
        },
    )
}
