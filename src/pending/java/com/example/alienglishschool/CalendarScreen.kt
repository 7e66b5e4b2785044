package com.example.alienglishschool

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

// صفحه تقویم: یک تقویم ماهانه شمسی که کلاس‌ها را روی روزهای هفتهٔ خودشان و
// امتحان‌های هر تاریخ را نشان می‌دهد. انتخاب یک روز، کلاس‌ها و امتحان‌های همان روز
// را (به‌ترتیب ساعت) در پنل زیر تقویم فهرست می‌کند. برای هر نقش فقط کلاس‌های قابل
// دیدشان نمایش داده می‌شود.

@Composable
fun CalendarScreen(onBack: () -> Unit = {}, onOpenClass: (String) -> Unit = {}) {
    val today = remember { JalaliCalendar.today() }
    var year by remember { mutableStateOf(today.year) }
    var month by remember { mutableStateOf(today.month) }
    var selectedDay by remember { mutableStateOf(today.day) }

    var calendarClasses by remember { mutableStateOf<List<CalendarClass>>(emptyList()) }
    var examsByDate by remember { mutableStateOf<Map<String, List<Exam>>>(emptyMap()) }
    var loading by remember { mutableStateOf(true) }

    // بارگذاری کلاس‌های قابل دید به همراه تاریخ‌های ترم و همهٔ امتحان‌های مرتبط، یک بار.
    LaunchedEffect(Unit) {
        val user = UserRepository.loadCurrentUser()
        val allClasses = ClassRepository.getAll()
        val levels = LevelRepository.getAll()
        val termsMap = TermRepository.getAll().associateBy { it.id }
        // A null user or any role not listed falls through to the student branch.
        val visible = when (user?.role) {
            "admin" -> allClasses
            // کلاس‌های فرزند = ثبت‌نامی‌های او.
            "parent" -> {
                // For a parent, the visible classes come from PeyvChild.id rather than the user
                // record. A blank id shows no classes.
                val childId = PeyvChild.id
                if (childId.isBlank()) emptyList()
                else EnrollmentRepository.getByStudent(childId)
                    .mapNotNull { e -> allClasses.firstOrNull { it.id == e.classId } }
            }
            "teacher" ->
                allClasses.filter { it.teacherId.isNotBlank() && it.teacherId == user.teacherId }
            else -> {
                val studentId = user?.studentId.orEmpty()
                if (studentId.isBlank()) emptyList()
                else EnrollmentRepository.getByStudent(studentId)
                    .mapNotNull { e -> allClasses.firstOrNull { it.id == e.classId } }
            }
        }
        // Every class and exam for all months is loaded here, so changing the month only
        // re-filters what is already in memory.
        calendarClasses = visible.map { cls ->
            val term = termsMap[cls.termId]
            CalendarClass(
                cls,
                LevelRepository.labelOf(levels, cls.levelId),
                term?.startDate.orEmpty(),
                term?.endDate.orEmpty(),
            )
        }
        // Exams are keyed by their stored date string. The grid and the panel look them up with
        // formatStored, so an exam is shown only if its date uses that same format.
        examsByDate = ExamRepository.getForClasses(visible.map { it.id }).groupBy { it.date }
        loading = false
    }

    fun step(delta: Int) {
        var m = month + delta
        var y = year
        // Months wrap across the year boundary: 12 + 1 becomes month 1 of the next year, and 1 - 1
        // becomes month 12 of the previous year.
        if (m > 12) { m = 1; y++ }
        if (m < 1) { m = 12; y-- }
        year = JalaliCalendar.clampYear(y)
        month = m
        // selectedDay is only a day number, so it is kept within the new month. For example, day
        // 31 becomes 30 when stepping into a 30-day month. year is assigned first so the length is
        // taken for the year actually shown.
        selectedDay = selectedDay.coerceAtMost(JalaliCalendar.monthLength(year, month))
    }

    PeyvScreen(title = stringResource(R.string.menu_calendar), onBack = onBack) {
        // The skeleton stays until the loading effect finishes and sets loading to false.
        if (loading) {
            PeyvSkeletonCards(count = 3)
        } else {
            val isCurrentMonth = year == today.year && month == today.month
            Column(
                modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState()),
            ) {
                Spacer(Modifier.height(space8))
                MonthHeader(
                    year = year,
                    month = month,
                    isCurrentMonth = isCurrentMonth,
                    onPrev = { step(-1) },
                    onNext = { step(1) },
                    onToday = {
                        year = today.year; month = today.month; selectedDay = today.day
                    },
                )
                Spacer(Modifier.height(space12))
                MonthGrid(
                    year = year,
                    month = month,
                    today = today,
                    selectedDay = selectedDay,
                    allClasses = calendarClasses,
                    examsByDate = examsByDate,
                    onSelectDay = { selectedDay = it },
                )
                Spacer(Modifier.height(peyvSectionGap))
                DayPanel(
                    year = year,
                    month = month,
                    day = selectedDay,
                    allClasses = calendarClasses,
                    examsByDate = examsByDate,
                    onOpenClass = onOpenClass,
                )
                Spacer(Modifier.height(space32))
            }
        }
    }
}

@Composable
private fun MonthHeader(
    year: Int,
    month: Int,
    isCurrentMonth: Boolean,
    onPrev: () -> Unit,
    onNext: () -> Unit,
    onToday: () -> Unit,
) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = onPrev) {
            // ماه قبل: همان پیکان Back، به‌صورت افقی‌معکوس.
            Icon(
                painter = painterResource(R.drawable.ic_back),
                contentDescription = stringResource(R.string.prev_month),
                tint = peyvInk,
                modifier = Modifier.scale(scaleX = -1f, scaleY = 1f),
            )
        }
        Text(
            text = "${peyvMonthName(month)} ${peyvNumerals(year)}",
            style = peyvCardTitleStyle,
            textAlign = TextAlign.Center,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f),
        )
        // The today button appears only when another month is shown. Tapping it also resets the
        // selected day to today.
        if (!isCurrentMonth) {
            PeyvTertiaryButton(text = stringResource(R.string.today), onClick = onToday)
        }
        // Next month uses the same icon unmirrored, so the two arrows point in opposite
        // directions.
        IconButton(onClick = onNext) {
            Icon(
                painter = painterResource(R.drawable.ic_back),
                contentDescription = stringResource(R.string.next_month),
                tint = peyvInk,
            )
        }
    }
}

@Composable
private fun MonthGrid(
    year: Int,
    month: Int,
    today: JalaliCalendar.Date,
    selectedDay: Int,
    allClasses: List<CalendarClass>,
    examsByDate: Map<String, List<Exam>>,
    onSelectDay: (Int) -> Unit,
) {
    val length = JalaliCalendar.monthLength(year, month)
    // تعداد خانهٔ خالی از شروع هفت‌ستونی تا اولین روز ماه.
    val offset = JalaliCalendar.weekdayIndex(year, month, 1)
    PeyvCard(modifier = Modifier.fillMaxWidth(), padding = space12) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
            for (dow in ClassRepository.WEEK_DAYS) {
                Text(
                    text = dayLabel(dow).take(2),
                    style = peyvMicroStyle,
                    textAlign = TextAlign.Center,
                    maxLines = 1,
                    modifier = Modifier.weight(1f),
                )
            }
        }
        Spacer(Modifier.height(space8))
        var day = 1
        // هر حلقه یک هفته (۷ سلول) می‌سازد.
        while (day <= length) {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                for (col in 0 until 7) {
                    // Blank cells come before day 1, where day stays 1 while col is below offset,
                    // and after the last day, where they pad the final week to seven equal
                    // columns. Because && binds tighter than ||, the first test applies only to
                    // the opening week.
                    if (day == 1 && col < offset || day > length) {
                        Box(modifier = Modifier.weight(1f).aspectRatio(1f))
                    } else {
                        // Copy the day into a val so that each cell's click lambda keeps its own
                        // number. Capturing the loop's var would make every cell report the value
                        // it ends with, which is length + 1.
                        val d = day
                        val dateStr = JalaliCalendar.formatStored(year, month, d)
                        val dow = ClassRepository.WEEK_DAYS[
                            JalaliCalendar.weekdayIndex(year, month, d)
                        ]
                        // All three fields are compared because the same day number recurs in
                        // every month. isSelected needs only the day, since selectedDay always
                        // refers to the month on screen.
                        val isToday = year == today.year && month == today.month && d == today.day
                        val isSelected = d == selectedDay
                        // runsOn gets both the date and the weekday key, so a class can be checked
                        // against its own days and term dates.
                        val hasClass = allClasses.any { it.runsOn(dateStr, dow) }
                        val hasExam = examsByDate[dateStr].orEmpty().isNotEmpty()
                        DayCell(
                            day = d,
                            isToday = isToday,
                            isSelected = isSelected,
                            hasClass = hasClass,
                            hasExam = hasExam,
                            onClick = { onSelectDay(d) },
                            modifier = Modifier.weight(1f),
                        )
                        day++
                    }
                }
            }
        }
    }
}

@Composable
private fun DayCell(
    day: Int,
    isToday: Boolean,
    isSelected: Boolean,
    hasClass: Boolean,
    hasExam: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val shape = RoundedCornerShape(peyvRadiusSmall)
    val bg = when {
        isSelected -> peyvPurple
        else -> Color.Transparent
    }
    Box(
        modifier = modifier
            .aspectRatio(1f)
            .padding(2.dp)
            .clip(shape)
            .background(bg)
            .then(
                if (isToday && !isSelected) Modifier.border(peyvHairlineWidth + 1.dp, peyvPurple, shape)
                else Modifier,
            )
            .peyvRipple(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // شمارهٔ روز با جهت چپ‌به‌راست چیده می‌شود.
            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                val dayStyle = when {
                    isSelected -> peyvBodyStrongStyle.copy(color = peyvOnAccent)
                    isToday -> peyvBodyStrongStyle.copy(color = peyvPurple)
                    else -> peyvBodyStyle
                }
                Text(peyvNumerals(day), style = dayStyle, maxLines = 1)
            }
            if (hasClass || hasExam) {
                Spacer(Modifier.height(2.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // On the purple fill of a selected cell, the dots switch to the on-accent
                    // colour so they stay visible.
                    if (hasClass) Dot(color = if (isSelected) peyvOnAccent else peyvBlue)
                    if (hasClass && hasExam) Spacer(Modifier.width(3.dp))
                    if (hasExam) Dot(color = if (isSelected) peyvOnAccent else peyvWarning)
                }
            }
        }
    }
}

@Composable
private fun Dot(color: Color) {
    Box(modifier = Modifier.size(5.dp).clip(CircleShape).background(color))
}

@Composable
private fun DayPanel(
    year: Int,
    month: Int,
    day: Int,
    allClasses: List<CalendarClass>,
    examsByDate: Map<String, List<Exam>>,
    onOpenClass: (String) -> Unit,
) {
    val dateStr = JalaliCalendar.formatStored(year, month, day)
    val dow = ClassRepository.WEEK_DAYS[JalaliCalendar.weekdayIndex(year, month, day)]
    // Start times are compared as text, so "09:30" sorts before "10:00" but an unpadded "9:30"
    // would sort after it.
    val classesOnDay = allClasses
        .filter { it.runsOn(dateStr, dow) }
        .sortedBy { it.schoolClass.startTime }
    val examsOnDay = examsByDate[dateStr].orEmpty().sortedBy { it.startTime }

    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        PeyvSectionHeader(
            title = "${peyvNumerals(day)} ${peyvMonthName(month)} ${peyvNumerals(year)}",
            modifier = Modifier.weight(1f),
        )
        Text(
            text = dayLabel(dow),
            style = peyvCaptionStyle,
        )
    }

    if (classesOnDay.isEmpty() && examsOnDay.isEmpty()) {
        PeyvCard(modifier = Modifier.fillMaxWidth(), padding = space16) {
            Text(
                text = stringResource(R.string.calendar_nothing),
                style = peyvBodyStyle,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth(),
            )
        }
        // With no events, only the empty-state card is shown and the lists below are skipped.
        return
    }

    for (cc in classesOnDay) {
        LessonLine(cc = cc, onClick = { onOpenClass(cc.schoolClass.id) })
    }
    if (examsOnDay.isNotEmpty()) {
        Spacer(Modifier.height(space8))
        PeyvSectionHeader(title = stringResource(R.string.calendar_exams))
        for (exam in examsOnDay) ExamLine(exam)
    }
}

@Composable
private fun LessonLine(cc: CalendarClass, onClick: () -> Unit) {
    val cls = cc.schoolClass
    PeyvCard(
        modifier = Modifier.fillMaxWidth().padding(bottom = space8),
        onClick = onClick,
        padding = space12,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // ساعت شروع و پایان با جهت چپ‌به‌راست.
            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(peyvNumerals(cls.startTime), style = peyvBodyStrongStyle)
                    Text(peyvNumerals(cls.endTime), style = peyvMicroStyle)
                }
            }
            Spacer(Modifier.width(space12))
            Box(
                modifier = Modifier
                    .width(3.dp)
                    .height(36.dp)
                    .clip(RoundedCornerShape(2.dp))
                    .background(peyvCourseColor(cls.id.ifEmpty { cls.name })),
            )
            Spacer(Modifier.width(space12))
            Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.Start) {
                Text(
                    text = cls.name,
                    style = peyvBodyStrongStyle,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // Empty parts are dropped before joining so no stray separators appear. For
                // example, an empty room gives "teacher · level".
                val meta = listOf(cls.teacherName, cc.levelLabel, cls.room)
                    .filter { it.isNotEmpty() }
                    .joinToString(" · ")
                if (meta.isNotEmpty()) {
                    Text(
                        text = meta,
                        style = peyvMicroStyle,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        }
    }
}

@Composable
private fun ExamLine(exam: Exam) {
    PeyvCard(
        modifier = Modifier.fillMaxWidth().padding(bottom = space8),
        padding = space12,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.Start) {
                Text(
                    text = exam.title,
                    style = peyvBodyStrongStyle,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                if (exam.room.isNotEmpty()) {
                    Text(
                        text = exam.room,
                        style = peyvMicroStyle,
                    )
                }
            }
            // The time range is shown only when a start time exists. The end time is printed as it
            // is.
            if (exam.startTime.isNotEmpty()) {
                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                    Text(
                        text = peyvNumerals("${exam.startTime} - ${exam.endTime}"),
                        style = peyvCaptionStyle,
                    )
                }
            }
            Spacer(Modifier.width(space8))
            PeyvChip(text = stringResource(R.string.calendar_exam), color = peyvWarning)
        }
    }
}
